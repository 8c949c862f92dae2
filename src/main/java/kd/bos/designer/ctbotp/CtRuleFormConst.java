/*
 * Holds the string keys that the convert-rule designer code uses to find toolbars, buttons, entry
 * entities, fields, form ids, show-form parameters and sync-log values. The interface has no
 * methods, and every member is an implicitly public static final String. A value here only works
 * while it equals the key it is used with, so editing one changes what every user of the constant
 * reaches. Most values follow the lower-case form keys, but the ParamKey group and a few others
 * keep mixed case, and many similar-looking keys differ only by prefix or case.
 */
package kd.bos.designer.ctbotp;

/**
 * BOTP设计器界面的各个控件的唯一标识
 */
public interface CtRuleFormConst {

	/*************************** Toolbar *********************************/
	/**
	 * 工具栏-主功能区
	 */
	public static final String BarMain = "tbar_main";

	/**
	 * 工具栏-规则树
	 */
	public static final String BarTreeView = "tbar_treeview";

	/**
	 * 工具栏-单据类型映射
	 */
	public static final String BarBillTypeMap = "tbar_billtypemap";

	/**
	 * 工具栏-转换映射
	 */
	public static final String BarFieldMap = "tbar_fieldmap";

	/**
	 * 工具栏-业务规则
	 */
	public static final String Bar_BizRule = "tbar_bizrule";

	/**
	 * 工具栏-插件
	 */
	public static final String BarPlugIn = "tbar_plugin";

	/*************************** button ***********************************/
	/**
	 * 保存按钮
	 */
	public static final String btnSave = "btnsave";
	/**
	 * 同步转换规则
	 */
	public static final String btnSyncConvertRule = "btnsyncconvertrule";
	/**
	 * 新建规则
	 */
	public static final String btnNew = "btnnewrule";
	/**
	 * 扩展
	 */
	public static final String btnExt = "btnext";
	/***
	 * XML
	 */
	public static final String btnXML = "btnxml";
	/**
	 * 复制规则
	 */
	public static final String btnCopy = "tbncopy";
	/**
	 * 继承规则
	 */
	public static final String btnInherit = "btninherit";
	/**
	 * 删除规则
	 */
	public static final String btnDel = "btndelete";
	/**
	 * 规则树
	 */
	public static final String tvRules = "tv_rules";

	/*************************

	 *  Entities 

	**************************/

	/*关联关系策略*/
	public static final String Entity_MirrorLink = "mirrorlinkpolicy";
	/*字段映射策略*/
	public static final String Entity_FieldMap = "fieldmappolicy";
	/*插件策略*/
	public static final String Entity_Plugin = "pluginpolicy";


	/********************************* Form *************************************/
	// 规则(表单)主要字段
	/**
	 * 源方应用
	 */
	public static final String FSbizAppName = "fsbizappname";
	/**
	 * 源单标识
	 */
	public static final String FSourceBill = "fsourcebill";
	/**
	 * 源单名称
	 */
	public static final String FSourceBillName = "fsourceentityname";

	/**
	 * 源方租户
	 */
	public static final String FSourceTenant = "fsourcetenant";

	/**
	 * 源方账套
	 */
	public static final String FSourceAccountNumber = "fsourceaccountnumber";

	/**
	 * 目标应用
	 */
	public static final String FTbizAppName = "ftbizappname";
	/**
	 * 目标单据标识
	 */
	public static final String FTargetBill = "ftargetbill";
	/**
	 * 目标单据
	 */
	public static final String FTargetBillName = "ftargetentityname";
	/**
	 * 目标方租户
	 */
	public static final String FTargetTenant = "ftargettenant";

	/**
	 * 目标方账套
	 */
	public static final String FTargetAccountNumber = "ftargetaccountnumber";

	/**ID*/
	public static final String FId = "fid";

	/**
	 * 主页版本
	 */
	public static final String FCurrentVerId = "fcurrentverid";

	/**
	 * 扩展版本
	 */
	public static final String FExtVersion = "fextversion";
	/**
	 * 规则名称
	 */
	public static final String FName = "fname";
	/**
	 * 运行条件公式
	 */
	public static final String FRunCondition = "fruncondition";
	/**
	 * 运行条件描述
	 */
	public static final String FRunConditionDesc = "frunconditiondesc";
	/**
	 * 是否启用
	 */
	public static final String FEnabled = "fenabled";
	/**
	 * 同步方式
	 */
	public static final String FSyncType = "synctype";

	/**
	 * 规则校验结果状态
	 */
	public static final String FSysStatus = "sysstatus";
	/**
	 * 标记ISV规则
	 */
	public static final String LableIsv = "lblisv";

	/**
	 * 是否镜像数据同步
	 */
	public static final String FMirrorSync = "fmirrorsync";

	/**
	 * 是否更新镜像数据
	 */
	public static final String FMirrorUpdate = "fmirrorupdate";

	/**
	 * 同步状态
	 */
	public static final String FSyncStatus = "syncstatus";

	/**
	 * 租户路线
	 */
	public static final String FTenantPath = "tenantpath";

	/******************* 单据类型转换策略 BillTypeMapPolicy ************************/
	/**
	 * 单据类型转换策略
	 */
	public static final String Tab_BillType = "tabpage_billtype";
	/**
	 * Unlike the tab key above it, this value names the bill type mapping policy entity. It uses
	 * the same policy suffix as Entity_MirrorLink, Entity_FieldMap and Entity_Plugin.
	 */
	public static final String Entity_BillTypeMap = "billtypemappolicy";

	/*Bar_BillType Buttons*/
	/**
	 * 新增分录
	 */
	public static final String BTN_BT_AddEntry = "bar_billtype_newentry";
	/**
	 * 删除分录
	 */
	public static final String BTN_BT_DelEntry = "bar_billtype_delentry";
	/**
	 * 上移分录
	 */
	public static final String BTN_BT_UpEntry = "bar_billtype_upentry";
	/**
	 * 下移分录
	 */
	public static final String BTN_BT_DownEntry = "bar_billtype_downentry";
	/**
	 * 测试
	 */
	public static final String BTN_BT_Test = "bar_billtype_test";

	/*Entries Labels*/
	/**
	 * 单据类型映射分录ID
	 */
	public static final String F_BT_BillTypeMapItemId = "billtypemapitemid";
	/**
	 * 源单据类型
	 */
	public static final String F_BT_SourceBillType = "sourcebilltype";
	/**
	 * 转换方式
	 */
	public static final String F_BT_PushType = "pushtype";
	/**
	 * 目标单据类型
	 */
	public static final String F_BT_TargetBillType = "targetbilltype";
	/**
	 * 描述说明
	 */
	public static final String F_BT_BillTypeMapDesc= "billtypemapitemdesc";

	/******************* 附件面板映射分录 AttachmentPanelMapPolicy ************************/
	/*
	 * 附件面板映射 
	 */
	public static final String Tab_AttachmentPanel = "tabpageap";
	/**
	 * The attachment panel mapping reuses the F_BT prefix for its entry fields below, so the
	 * prefix alone does not tell bill type keys and attachment keys apart.
	 */
	public static final String Entity_AttachmentPanelMap = "attachmentpanelmappolicy";
	/* Entries */
	/**
	 * 附件面板映射分录ID
	 */
	public static final String F_BT_AttachmentPanelMapItemId = "attachmentpanelmapitemid";
	/**
	 * 源方附件面板
	 */
	public static final String F_BT_SourceAttachmentPanel = "sourceattachmentpanel";

	/**
	 * 附件合并方式
	 */
	public static final String F_BT_AttachmentPanelMergeType = "attachmentmergetype";
	/**
	 * 目标方附件面板
	 */
	public static final String F_BT_TargetAttachmentPanel = "targetattachmentpanel";

	/**
	 * 目标单据映射对应的分录key
	 */
	public static final String F_LK_TargetEntryKey = "ftargetentrykey";
	/**
	 * 目标单据映射对应的关联关系分录引用链
	 */
	public static final String F_LK_TargetLkEntityKeys = "ftargetlkentitykeys";
	/**
	 * 目标单据映射对应的子分录key
	 */
	public static final String F_LK_TargetSubEntryKey = "ftargetsubentrykey";
	/**
	 * 源单据映射对应的分录key
	 */
	public static final String F_LK_SourceEntryKey = "fsourceentrykey";
	/**
	 * 源单据映射对应的关联关系分录引用链
	 */
	public static final String F_LK_SourceLkEntityKeys = "fsourcelkentitykeys";
	/**
	 * 源单据映射对应的子分录key
	 */
	public static final String F_LK_SourceSubEntryKey = "fsourcesubentrykey";
	//镜像数据转换目标方关联关系描述
	/**
	 * 分录关联关系源方分录key
	 */
	public static final String F_LK_MirrorSourceEntryKey="mirrorsourceentrykey";
	/**
	 * 分录关联关系目标方分录key
	 */
	public static final String F_LK_MirrorTargetEntryKey="mirrortargetentrykey";
	/**
	 * 分录关联关系目标方分录名称
	 */
	public static final String F_LK_MirrorTargetEntryName="mirrortargetentryname";
	/**
	 * 分录关联关系实体
	 */
	public static final String F_LK_MirrorLinkEntity="mirrorlinkentity";


	/******************* 转换映射规则 FieldMapPolicy ************************/
	/**
	 * 自动匹配字段按钮
	 */
	public static final String btn_FM_AutoMatchField = "btnautomatchfield";
	/**
	 * 目标字段
	 */
	public static final String F_FM_TargetField = "ftargetfield";
	/**
	 * 目标字段对应的分录Key
	 */
	public static final String F_FM_TargetEntitykeys = "ftargetentitykeys";
	/**
	 * 目标字段字段类型
	 */
	public static final String F_FM_TargetFieldType = "ftargetfieldtype";
	/**
	 * 基础资料实体类型
	 */
	public static final String F_FM_TFieldBaseDataNumber = "ftbasedataentitytype";

	/**
	 * 目标字段名称
	 */
	public static final String F_FM_TargetFieldName = "ftargetfieldname";
	/**
	 * 取值方式
	 */
	public static final String F_FM_ConvertType = "fconverttype";
	/**
	 * 汇总方式
	 */
	public static final String F_FM_SumType = "fsumtype";
	/**
	 * 源字段
	 */
	public static final String F_FM_SourceField = "fsourcefield";
	/**
	 * 源字段名称
	 */
	public static final String F_FM_SourceFieldName = "fsourcefieldname";
	/**
	 * 字段表达式
	 */
	public static final String F_FM_FieldFormula = "ffieldformula";
	/**
	 * 表达式描述
	 */
	public static final String F_FM_FieldFormulaDesc = "ffieldformuladesc";
	/**
	 * 清空源字段值
	 */
	public static final String F_FM_ClearSourceField = "fclearsourcefield";

	/***************************** 单据行转换范围过滤 ****************************/
	/**
	 * 单据转换范围过滤
	 */
	public static final String Tab_DataRange = "tbpage_filter";
	/**
	 * 过滤条件表格
	 */
	public static final String FilterGrid = "filtergrid";
	/* 单据组合 */
	/**
	 * 源单据下拉
	 */
	public static final String GBillCombo = "g_billcombo";
	/**
	 * 源单据分录
	 */
	public static final String GBillEntry = "g_billentry";
	/**
	 * 源单据添加分录
	 */
	public static final String GBillAdd = "g_billadd";
	/**
	 * 源单据删除分录
	 */
	public static final String GBillDel = "g_billdel";
	/**
	 * 源单据分录名称
	 */
	public static final String GBillName = "g_billentryname";
	/**
	 * 源单据分录实体Key
	 */
	public static final String GBillKey = "g_billentrykey";

	/* 分录组合 */
	/**
	 * 源单据分录下拉
	 */
	public static final String GEntryCombo = "g_entrycombo";
	/**
	 * 源单据分录分录
	 */
	public static final String GEntry = "g_entry";
	/**
	 * 源单据分录添加分录
	 */
	public static final String GEntryAdd = "g_entryadd";
	/**
	 * 源单据分录删除分录
	 */
	public static final String GEntryDel = "g_entrydel";
	/**
	 * 源单据分录分录名称
	 */
	public static final String GEntryName = "g_entryname";
	/**
	 * 源单据分录分录Key
	 */
	public static final String GEntryKey = "g_entrykey";

	/* 子分录组合 */
	/**
	 * 源单据子分录下拉
	 */
	public static final String GSubEntryCombo = "g_subentrycombo";
	/**
	 * 源单据子分录分录
	 */
	public static final String GSubEntry = "g_subentry";
	/**
	 * 源单据子分录添加分录
	 */
	public static final String GSubEntryAdd = "g_subentryadd";
	/**
	 * 源单据子分录删除分录
	 */
	public static final String GSubEntryDel = "g_subentrydel";
	/**
	 * 源单据子分录分录名称
	 */
	public static final String GSubEntryName = "g_subentryname";
	/**
	 * 源单据子分录分录Key
	 */
	public static final String GSubEntryKey = "g_subentrykey";

	/* 过滤条件-文本 */
	/**
	 * 单据过滤条件文本
	 */
	public static final String FT_ID = "ft_id";
	/* 过滤条件-按钮 */
	/**
	 * 单据过滤条件按钮
	 */
	public static final String FS_FILTER = "fs_filter";
	/**
	 * 单据高级过滤条件按钮
	 */
	public static final String FS_ADVFILTER = "fs_advfilter";
	/**
	 * 添加 按钮
	 */
	public static final String Advanced_ADD = "advaddaction";
	/**
	 * 删除 按钮
	 */
	public static final String Advanced_DEL = "advdelaction";
	/**
	 * 上移 按钮
	 */
	public static final String Advanced_UP = "advupaction";
	/**
	 * 下移 按钮
	 */
	public static final String Advanced_DOWN= "advdownaction";


	/* 过滤条件-隐藏字段 */
	/**
	 * json
	 */
	public static final String Advanced_Filter_JSON = "advfilterjson";
	/**
	 * 过滤描述
	 */
	public static final String Advanced_Filter_Desc = "advfilterdesc";
	/**
	 * 过滤表达式描述
	 */
	public static final String Advanced_Filter_Expr_Desc = "filterexprdesc";
	/**
	 * 按钮高级条件设置
	 */
	public static final String btn_Advanced_Conditions = "advanced_conditions";
	/**
	 * 高级过滤启用
	 */
	public static final String Advanced_Filter_Enable = "advfilterenable"; 
	/**
	 * 高级过滤
	 */
	public static final String Advanced_Filter = "adv_filter";
	/**
	 * 高级过滤描述
	 */
	public static final String Advanced_FilterDesc = "advfilterdesc";


	//条件过滤隐藏字段
	/**
	 * 过滤描述
	 */
	public static final String F_FT_FilterDesc = "filterdesc";

	//数据选择范围
	/**
	 * 模式
	 */
	public static final String F_FT_DataRangeMode = "datarangemode";

	/***************************** 插件实现类 PlugInPolicy ****************************/
	/**
	 * 添加插件 按钮
	 */
	public static final String btn_PL_AddPlug = "btnaddplug";
	/**
	 * 添加JS/JAVA插件 按钮
	 */
	public static final String btn_PL_AddJSPlug = "btnaddjsplug";
	/**
	 * 编辑 按钮
	 */
	public static final String btn_PL_ModifyPlug = "btnmodifyplug";
	/**
	 * 删除 按钮
	 */
	public static final String btn_PL_DelPlug = "btndelplug";
	/**
	 * 上移 按钮
	 */
	public static final String btn_PL_UpPlug = "btnupplug";
	/**
	 * 下移 按钮
	 */
	public static final String btn_PL_DownPlug = "btndownplug";

	/**
	 * 启用状态
	 */
	public static final String F_PL_Enabled = "f_pl_enabled";

	/**
	 * 类名称
	 */
	public static final String F_PL_ClassName = "f_pl_classname";

	/**
	 * 显示名称
	 */
	public static final String F_PL_DisplayName = "f_pl_displayname";

	/**
	 * 描述
	 */
	public static final String F_PL_Description = "f_pl_description";

	/**
	 * 插件类型
	 */
	public static final String F_PL_Type = "f_pl_type";

	/**
	 * 插件
	 */
	public static final String F_PL_Plugin = "f_pl_plugin";

	/************* 推式转换操作设置 *************/
	/**
	 * 开启批量推式 
	 */
	public static final String F_OP_BATCH_PUSH = "batchpush";
	/**
	 * 下推生成并保存目标单据
	 */
	public static final String F_OP_PUSH_ONETIME = "pushonetime";
	/**
	 * 目标单据操作
	 */
	public static final String F_OP_TARGETBILL_OP = "targetbillopcombo";
	/**
	 * 校验目标单据新增权限
	 */
	public static final String F_OP_CHECK_NEW_RIGHT = "checknewright";
	/**
	 * 校验目标单据提交权限
	 */
	public static final String F_OP_CHECK_SUBMIT_RIGHT = "checksubmitright";
	/**
	 * 校验目标单据审核权限
	 */
	public static final String F_OP_CHECK_AUDIT_RIGHT = "checkauditright";

	/************* 操作提示 *************/
	/**
	 * 基本信息 标签
	 */
	public static final String FHelp_Base = "fhelp_base";
	/**
	 * 关联关系 标签
	 */
	public static final String FHelp_LinkEntity = "fhelp_link";

	/**
	 * 单据类型映射 标签
	 */
	public static final String FHelp_BillTypeMap = "fhelp_billtypemap";
	/**
	 * 转换映射 标签
	 */
	public static final String FHelp_FieldMap = "fhelp_fieldmap";
	/**
	 * 数据选择范围_汇总设置 标签
	 */
	public static final String FHelp_GroupBy = "fhelp_groupby";

	/**
	 * 数据选择范围_分组过滤 标签
	 */
	public static final String FHelp_Filter = "fhelp_filter";

	/**
	 * 业务策略 标签
	 */
	public static final String FHelp_BizRule = "fhelp_bizrule";
	/**
	 * 插件策略 标签
	 */
	public static final String FHelp_Plug = "fhelp_plug";

	/********************************* 规则基本信息 *************************************/
	/**
	 * 列表跳转表单的 "来源与目标列表信息" 参数
	 */
	public static final String ParamKey_SourceInfo = "sourceInfo";
	/**
	 * Counterpart of ParamKey_SourceInfo for the target side; both values start with a lower-case
	 * letter, unlike the other ParamKey values below, so lookups must use this exact spelling.
	 */
	public static final String ParamKey_TargetInfo = "targetInfo";

	/**
	 * The source-side ParamKey values below use the same words as the target-side ones, differing
	 * only by the Source or Target prefix.
	 */
	public static final String ParamKey_SourceAppId = "SourceAppId";
	/**
	 * The application is passed twice, as an id and as a name, while the form field constants
	 * above have only FSbizAppName (fsbizappname) for the source application.
	 */
	public static final String ParamKey_SourceAppName = "SourceAppName";
	/**
	 * SourceBill and SourceBillName sit beside the form keys fsourcebill and fsourceentityname, so
	 * the name field key uses entity where the parameter key uses Bill.
	 */
	public static final String ParamKey_SourceBill = "SourceBill";
	public static final String ParamKey_SourceBillName = "SourceBillName";
	public static final String ParamKey_SourceTenant = "SourceTenant";
	/**
	 * No rule form field key in this interface names a data center, so ParamKey_SourceDataCenter
	 * and ParamKey_TargetDataCenter have no f-prefixed counterpart.
	 */
	public static final String ParamKey_SourceDataCenter = "SourceDataCenter";
	/**
	 * This mixed-case parameter key is distinct from the form field key FSourceAccountNumber
	 * (fsourceaccountnumber) and from KEY_ACCOUNTNUMBER (accountnumber).
	 */
	public static final String ParamKey_SourceAccountNumber = "SourceAccountNumber";

	/**
	 * Target side of ParamKey_SourceAppId; the same split between id and name applies, and
	 * FTbizAppName is the only target application form key.
	 */
	public static final String ParamKey_TargetAppId = "TargetAppId";
	public static final String ParamKey_TargetAppName = "TargetAppName";
	public static final String ParamKey_TargetBill = "TargetBill";
	/**
	 * Pairs with FTargetBillName, whose value ftargetentityname uses entity rather than bill.
	 */
	public static final String ParamKey_TargetBillName = "TargetBillName";
	/**
	 * TargetTenant and SourceTenant also have form keys, ftargettenant and fsourcetenant; the
	 * parameter keys and the field keys differ in case and prefix.
	 */
	public static final String ParamKey_TargetTenant = "TargetTenant";
	public static final String ParamKey_TargetDataCenter = "TargetDataCenter";
	/**
	 * Target counterpart of ParamKey_SourceAccountNumber; it does not equal FTargetAccountNumber,
	 * so the two keys are not interchangeable.
	 */
	public static final String ParamKey_TargetAccountNumber = "TargetAccountNumber";

	public static final String ParamKey_SourceBillDto = "SourceBillDto";
	/**
	 * 租户路线
	 */
	public static final  String ParamKey_TenantPath = "TenantPath";

	/**
	 * Paired with ParamKey_SourceBillDto. ParamKey_TenantPath, between them, holds the same string
	 * TenantPath that CtTenantModifyEdit puts into the data it returns to its parent.
	 */
	public static final String ParamKey_TargetBillDto = "TargetBillDto";

	/**
	 * TargetTenantInfo has no source-side counterpart in this interface.
	 */
	public static final String ParamKey_TargetTenantInfo = "TargetTenantInfo";
	/* 切换规则 */
	public static final String ParamKey_RuleId = "ruleId";

	/*********************************同步日志相关*****************************/
	public static final String SYNC_LOG_STENANTCODE="sourcetenant";

	/**
	 * The sync log keys drop the f prefix used by the rule form fields, so SYNC_LOG_STENANTCODE
	 * (sourcetenant) and FSourceTenant (fsourcetenant) are different keys.
	 */
	public static final String SYNC_LOG_SDATACENTER="sourcedatacenter";

	/**
	 * sourcenumber and targetnumber differ from the form keys fsourcebill and ftargetbill.
	 */
	public static final String SYNC_LOG_SOURCENUMBER="sourcenumber";

	public static final String SYNC_LOG_TTENANTCODE="targettenant";

	/**
	 * sourcedatacenter and targetdatacenter are the lower-case sync log forms of the capitalised
	 * ParamKey_SourceDataCenter and ParamKey_TargetDataCenter values.
	 */
	public static final String SYNC_LOG_TDATACENTER="targetdatacenter";

	public static final String SYNC_LOG_TARGETNUMBER="targetnumber";

	/**
	 * SYNC_LOG_SUCCESS and SYNC_LOG_FAILED below are the only status codes this interface defines,
	 * and neither sync log status key equals syncstatus, the value of FSyncStatus.
	 */
	public static final String SYNC_LOG_SOURCESTATUS="sourcestatus";

	public static final String SYNC_LOG_TARGETSTATUS="targetstatus";

	/**
	 * This value is the lower-case ruleid, while the show-form parameter ParamKey_RuleId holds
	 * ruleId; the two differ only by case.
	 */
	public static final String SYNC_LOG_RULEID="ruleid";

	public static final String SYNC_LOG_SYNCCONTENT_TAG="synccontent_tag";

	public static final String SYNC_LOG_CREATETIME="createtime";

	public static final String SYNC_LOG_UPDATETIME="updatetime";

	public static final String SYNC_LOG_CREATER="creater";

	public static final String SYNC_LOG_MODIFIER="modifier";

	/**
	 * Single upper-case letters; under String.equals a status must be exactly S or F to match, so
	 * s or a longer word such as SUCCESS does not.
	 */
	public static final String SYNC_LOG_SUCCESS="S";

	/**
	 * Together with SYNC_LOG_SUCCESS, this is the only single-character value in this interface.
	 */
	public static final String SYNC_LOG_FAILED="F";

	/*********************************CACHEKEY前缀*****************************/
	/**
	 * 缓存源单据树形key
	 */
	public static final String CACHEKEY_SOURCE_BILL_TREENODE ="SourceBillTreeNode";

	/**
	 * These form ids share the ct_botp_ prefix with FORMID_CT_BOTP_BILLINFOS and
	 * FORMID_CT_BOTP_SCHEME_REC. FormId_RuleCheckReport in CtRuleCheckReportEdit uses botp_
	 * without ct_.
	 */
	public static final String FORMID_CT_BOTP_FILTERADV = "ct_botp_filteradv";

	public static final String FORMID_CT_BOTP_CONDITION = "ct_botp_condition";

	/**
	 * dtoList keeps its capital L; KEY_FTENANTPATHNUMBER at the end is the only other mixed-case
	 * KEY_ value.
	 */
	public static final String KEY_DTOLIST = "dtoList";

	/**
	 * tenantcode and accountnumber have no f prefix, so they differ from FSourceTenant,
	 * FTargetTenant and the two account number field keys.
	 */
	public static final String KEY_TENANTCODE = "tenantcode";

	public static final String KEY_ACCOUNTNUMBER = "accountnumber";

	public static final String KEY_ACCCOUNTID = "acccountid";

	/**
	 * KEY_BILLNUMBER and KEY_NUMBER are distinct strings, as are KEY_BILLNAME, KEY_ENTITYNAME and
	 * KEY_NAME, so each must be used with the data it was written for.
	 */
	public static final String KEY_BILLNUMBER = "billnumber";

	public static final String KEY_HASDISTRIBUTIONSCHEME = "hasdistributionscheme";

	public static final String KEY_ENTITYNAME = "entityname";

	public static final String KEY_ENTITYID = "entityid";

	public static final String KEY_BILLNAME = "billname";

	public static final String KEY_NUMBER = "number";

	public static final String KEY_NAME = "name";

	/**
	 * createdate differs from the sync log key createtime, so the two cannot stand in for each
	 * other.
	 */
	public static final String KEY_CREATEDATE = "createdate";

	public static final String FORMID_CT_BOTP_BILLINFOS = "ct_botp_billinfos";

	public static final String FORMID_CT_BOTP_SCHEME_REC = "ct_botp_scheme_rec";
	/**
	 * This is the only form id here with the bos_ prefix; the other FORMID values start with
	 * ct_botp_.
	 */
	public static final String FORMID_BOS_BILLMAINENTITY = "bos_billmainentity";

	/**
	 * The value tenantPathNumber is distinct from FTenantPath (tenantpath) and from
	 * ParamKey_TenantPath (TenantPath); the three keys differ only in case or suffix.
	 */
	public static final String KEY_FTENANTPATHNUMBER = "tenantPathNumber";


}
