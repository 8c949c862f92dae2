/*
 * Backs a rule list page whose toolbar checks rules in, exports them as a zip, imports them, or
 * runs git commit, push, revert and pull on the selected rules. For git, itemClick calls
 * gitOperate, which loads the selected design metadata, requires that every rule belongs to one
 * app, and hands off to GitOperationUtil.gitConfirmOperate. The results come back through
 * confirmCallBack for message boxes and through closedCallBack for child forms. Each callback
 * routes by its action id. Steps share state through the page cache under the keys "gitSessionId",
 * "ruleIds", "gitinfo" and "gitContext". Subclasses change the rule kind by overriding
 * createFileUtil and getBotpTypeForGit.
 */
package kd.bos.devportal.plugin.ctbotp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.ctbotp.CtConvertRuleRightChecker;
import kd.bos.devportal.business.git.GitContext;
import kd.bos.devportal.business.git.GitOperateHandler;
import kd.bos.devportal.business.git.GitOperationUtils;
import kd.bos.devportal.business.hosting.GitOperationUtil;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;

/**
 * A list plugin whose defaults handle conversion rules: file work goes through a CtBOTPFileUtil
 * built with "ctcr", and git work uses the "botp_cr" type. Overriding the two protected hooks lets
 * the same flows load write-back or balance rule metadata instead.
 */
public class CtBOTPListFilePlugin extends AbstractTreeListPlugin {

	private static final Log logger = LogFactory.getLog(CtBOTPListFilePlugin.class);
	private static final String BTNCHECKIN = "btncheckin";
	private static final String BTNGIT = "btngit";
	/**
	 * These four values are compared with toolbar item keys, ignoring case, and are passed to
	 * GitOperationUtil as the operate key. COMMIT has the same value but is compared with the
	 * "type" entry a child form returns.
	 */
	private static final String BTNGIT_COMMIT = "commit";
	private static final String BTNGIT_PUSH = "push";
	private static final String BTNGIT_REVERT = "revert";
	private static final String BTNGIT_PULL = "pull";
	private static final String BTNEXPORT = "btnexport";
	private static final String BTNIMPORT = "btnimport";
	private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
	private static final String GITMSG = "gitmsg";
	private static final String COMMIT = "commit";
	private static final String SUCCESS = "success";
	/**
	 * These ids are matched against the callback or action id of the message box or child form
	 * that closes. They must equal the ids used when each dialog is opened, or the result is
	 * dropped.
	 */
	private static final String GIT_COMMIT_NEW_CALLBACK = "gitCommitNewCallBack";
	private static final String GIT_COMMIT_PUSH_CONFIRM_BACK = "gitCommitAndPushConfirmBack";
	private static final String GIT_PULL_UPDATE_META_CALLBACK = "gitPullUpdateMetaCallBack";
	private static final String GIT_PULL_CONFLICT_CALLBACK = "gitPullConflictCallBack";
	private static final String GIT_PUSH_NEW_CALLBACK = "gitPushNewCallBack";
	private static final String GIT_RESTORE_CALL_BACK = "gitRestoreCallBack";

	@Override
	public void initialize() {
		super.initialize();
		// In a development environment, exactly one of the git menu and the check-in button is
		// visible, depending on whether git management is on. Outside a development environment,
		// both are hidden.
		boolean isDevelopEnv = DevportalUtil.isDevelopEnv();
		boolean isGitManageType = DevportalUtil.isGitManageType();
		this.getView().setVisible(isDevelopEnv && isGitManageType, new String[] { BTNGIT });
		this.getView().setVisible(isDevelopEnv && !isGitManageType, new String[] { BTNCHECKIN });
	}

	@Override
	public void afterBindData(EventObject e) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		// Asks the client for its local-storage entry "gitmsg". clientCallBack handles the answer
		// under the same name.
		clientViewProxy.getClientLocalStorage(GITMSG);
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		Map<String, Object> param = e.getParam();
		if (GITMSG.equals(e.getName())) {
			// With a non-blank parameter, the stored session id is read from the "actonResult"
			// entry. Otherwise an empty string is cached, so gitOperate falls back to the
			// request's global session id.
			if (StringUtils.isNotBlank(param)) {
				String gitSessionId = (String) param.get("actonResult");
				this.getPageCache().put("gitSessionId", gitSessionId);
			} else {
				this.getPageCache().put("gitSessionId", "");
			}
		}
	}

	/**
	 * Returns the primary keys of the selected rows, cast to String and kept in selection order.
	 * It returns null rather than an empty array when nothing is selected, and each caller treats
	 * null as "show a tip and stop".
	 */
	private String[] getSelectedRuleIds() {

		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		if (rows == null || rows.size() == 0) {
			return null;
		}
		String[] ruleIds = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String ruleId = (String) rows.get(i).getPrimaryKeyValue();
			ruleIds[i] = ruleId;
		}
		return ruleIds;
	}

	protected CtBOTPFileUtil createFileUtil() {
		return new CtBOTPFileUtil("ctcr");
	}

	protected String getBotpTypeForGit() {
		return "botp_cr";
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// The base class handles the click first. Keys are matched ignoring case, and keys not
		// listed here get no extra handling.
		super.itemClick(evt);
		String barItemKey = evt.getItemKey();
		if (barItemKey.equalsIgnoreCase(BTNCHECKIN)) {
			doCheckIn();
		} else if (barItemKey.equalsIgnoreCase(BTNEXPORT)) {
			doExport();
		} else if (barItemKey.equalsIgnoreCase(BTNIMPORT)) {
			showImportForm();
		} else if (barItemKey.equalsIgnoreCase(BTNGIT_COMMIT)) {
			gitOperate(getBotpTypeForGit(), BTNGIT_COMMIT);
		} else if (barItemKey.equalsIgnoreCase(BTNGIT_PUSH)) {
			gitOperate(getBotpTypeForGit(), BTNGIT_PUSH);
		} else if (barItemKey.equalsIgnoreCase(BTNGIT_REVERT)) {
			gitOperate(getBotpTypeForGit(), BTNGIT_REVERT);
		} else if (barItemKey.equalsIgnoreCase(BTNGIT_PULL)) {
			gitOperate(getBotpTypeForGit(), BTNGIT_PULL);
		}
	}

	/**
	 * 
	 * @param type        规则类型 botp_cr, botp_wb, botp_bur
	 * @param operateKey  git操作 commit, push, revert, pull
	 */
	private void gitOperate(String type, String operateKey) {
		String[] ruleIds = getSelectedRuleIds();
		if (ruleIds == null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请选择需要签入的规则。", "CtBOTPListFilePlugin_0", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		Object[] designMetas = null;
		// The rule type chooses the metadata class the selected ids are loaded as. An unknown type
		// shows a tip and loads nothing.
		if (type.equals("botp_cr")) {
			designMetas = BusinessDataReader.load(ruleIds, OrmUtils.getDataEntityType(DesignConvertRuleMeta.class));
		}  else if (type.equals("botp_wb")) {
			designMetas = BusinessDataReader.load(ruleIds, OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class));
		} else if (type.equals("botp_bur")) {
			designMetas = BusinessDataReader.load(ruleIds, OrmUtils.getDataEntityType(DesignBalanceRuleMeta.class));
		} else {
			this.getView()
					.showTipNotification(ResManager.loadKDString("ruleType只能支持cr, wb, bur", "CtBOTPListFilePlugin_4", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		JSONArray idsArray = new JSONArray(); // 选中数据ids
		HashSet<String> bizAppIds = new HashSet<>(); // 选中数据规则所属应用ids集合
		// Collects the id of each loaded metadata object, plus the set of distinct non-blank app
		// ids. Rules with no app still count toward idsArray.
		for (Object designMeta : designMetas) {
			String ruleId = ((DesignMeta) designMeta).getId();
			String bizAppId = ((DesignMeta) designMeta).getBizappId();
			idsArray.add(ruleId);
			if (StringUtils.isNotBlank(bizAppId)) {
				if (!bizAppIds.contains(bizAppId)) {
					bizAppIds.add(bizAppId);
				}
			}
		}
		// Empty when loading found nothing for the selected ids. The tip asks the user to save the
		// rules first.
		if (idsArray.size() == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请先保存规则。", "CtBOTPListFilePlugin_5", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		if (bizAppIds.size() == 0) {
			this.getView().showTipNotification(String.format(ResManager.loadKDString(
					"无法提交，找不到需要提交的%s路径，原因是未明确规则所属的应用。", "CtBOTPListFilePlugin_6", BOS_CTBOTP_FORMPLUGIN), "git"));
			return;
		}
		// Each git operation covers one app only. For example, two rules from apps A and B give a
		// set of size 2, so nothing is submitted. A blank app id alone gives size 0 and the
		// earlier tip.
		if (bizAppIds.size() > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请分开提交，每次只能提交属于一个应用的规则。",
					"CtBOTPListFilePlugin_7", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		String id = bizAppIds.iterator().next();
		// A non-blank git session id cached from client storage overrides the global session id.
		String sessionId = RequestContext.get().getGlobalSessionId();
		String gitSessionId = this.getPageCache().get("gitSessionId");
		if (StringUtils.isNotBlank(gitSessionId)) {
			sessionId = gitSessionId;
		}

		// 选中规则ids
		this.getView().getPageCache().put("ruleIds", idsArray.toJSONString());
		GitOperationUtil.gitConfirmOperate(id, type, operateKey, sessionId, this);
	}

	/**
	 * Runs after the user confirms. It reads the operation's app id, type, key and session id from
	 * the cached "gitinfo" JSON. The entry is removed once read, so each stored entry drives at
	 * most one beforeGitOperate call.
	 */
	private void handleGitOperateConfirmCallBack() {
		JSONObject gitInfo = JSONObject.parseObject(getPageCache().get("gitinfo"));
		String id = gitInfo.getString("gitoperateid");
		String type = gitInfo.getString("gitoperatetype");
		String operateKey = gitInfo.getString("gitoperatekey");
		String sessionId = gitInfo.getString("gitoperatesessionid");
		this.getPageCache().remove("gitinfo");
		GitOperationUtil.beforeGitOperate(operateKey, id, type, sessionId, this);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		if ("gitOperateCallBack".equals(e.getCallBackId())
				&& MessageBoxResult.Yes.equals(e.getResult())) {
			handleGitOperateConfirmCallBack();
		}
		else if(GIT_COMMIT_PUSH_CONFIRM_BACK.equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
			this.handleGitCommitAndPushConfirmBack();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);	
		// Closing the export action does nothing here. Import always reaches doImport, even with
		// null return data, because doImport stops on blank input. Every git branch needs non-null
		// return data.
		if (!e.getActionId().equalsIgnoreCase(BTNEXPORT)) {
			if (e.getActionId().equalsIgnoreCase(BTNIMPORT)) {
				doImport((String) e.getReturnData());
			} else if ("gitlogincallback".equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitLoginCallback(e);
			} else if ("gitcommitcallback".equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitCommitCallback(e);
			} else if (GIT_COMMIT_NEW_CALLBACK.equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitCommitNewCallBack(e);
			} else if (GIT_PULL_UPDATE_META_CALLBACK.equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitPullUpdateMetaCallBack(e);
			} else if (GIT_PULL_CONFLICT_CALLBACK.equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitPullConflictCallBack(e);
			} else if (GIT_PUSH_NEW_CALLBACK.equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitPushNewCallBack(e);
			} else if (GIT_RESTORE_CALL_BACK.equals(e.getActionId()) && e.getReturnData() != null) {
				handleGitRestoreCallBack(e);
			}
		}
	}
	
	/**
	 * The second half of commit-then-push. It restores the GitContext that
	 * handleGitCommitNewCallBack cached, sets the operate key to "push", and runs the handler
	 * again with this plugin.
	 */
	private void handleGitCommitAndPushConfirmBack() {
		String gitContext = this.getPageCache().get("gitContext");
		GitContext context = SerializationUtils.fromJsonString(gitContext, GitContext.class);
		context.setOperateKey("push");
		GitOperateHandler handler = new GitOperateHandler();
		handler.handler(context, this);
	}

	/**
	 * Only the exact return value "success" produces a message. Any other value closes silently.
	 */
	private void handleGitRestoreCallBack(ClosedCallBackEvent e) {
		String msg = (String) e.getReturnData(); // success
		if ("success".equals(msg)) {
			this.getView().showSuccessNotification(
					ResManager.loadKDString("已将选择元数据从本地仓库还原至数据库。", "CtBOTPListFilePlugin_12", BOS_CTBOTP_FORMPLUGIN));
		}
	}

	/**
	 * The returned map's "result" entry is either "success" or an error text, which is placed into
	 * the failure message.
	 */
	private void handleGitPushNewCallBack(ClosedCallBackEvent e) {
		@SuppressWarnings("unchecked")
		Map<String, String> res = (Map<String, String>) e.getReturnData();
		String result = res.get("result"); // success 或错误信息
		if ("success".equals(result)) {
			this.getView().showSuccessNotification(ResManager.loadKDString("推送成功。", "CtBOTPListFilePlugin_13", BOS_CTBOTP_FORMPLUGIN));
		} else {
			this.getView().showErrorNotification(
					String.format(ResManager.loadKDString("推送失败：%s", "CtBOTPListFilePlugin_14", BOS_CTBOTP_FORMPLUGIN), result));
		}
	}

	/**
	 * Only the exact return value "success" produces a message. Any other value closes silently.
	 */
	private void handleGitPullConflictCallBack(ClosedCallBackEvent e) {
		String res = (String) e.getReturnData(); // success
		if ("success".equals(res)) {
			this.getView().showSuccessNotification(ResManager.loadKDString("已将冲突文件进行提交。", "CtBOTPListFilePlugin_15", BOS_CTBOTP_FORMPLUGIN));
		}
	}

	/**
	 * The return data is a serialized GitContext. It is rebuilt and passed to
	 * GitOperationUtils.updateMetadata to write the pulled content back.
	 */
	private void handleGitPullUpdateMetaCallBack(ClosedCallBackEvent e) {
		String gitContext = (String) e.getReturnData(); // context序列化字符串
		GitContext context = SerializationUtils.fromJsonString(gitContext, GitContext.class);
		GitOperationUtils.updateMetadata(context, this);
	}

	/**
	 * "nochange" and "nochange_commitandpush" are checked first, before the type. When the type is
	 * "commit", the result is simply reported. For any other type, a success caches the returned
	 * gitContext and asks whether to push, and a Yes continues in
	 * handleGitCommitAndPushConfirmBack.
	 */
	private void handleGitCommitNewCallBack(ClosedCallBackEvent e) {
		@SuppressWarnings("unchecked")
		Map<String, String> res = (Map<String, String>) e.getReturnData();
		String gitType = res.get("type");
		String result = res.get("result"); // success nochange nochange_commitandpush 或错误信息
		// nochange、nochange_commitandpush 表示内容没有变化
		if ("nochange".equals(result) || "nochange_commitandpush".equals(result)) {
			this.getView().showTipNotification(ResManager.loadKDString("内容没有变化，无需提交。", "CtBOTPListFilePlugin_8", BOS_CTBOTP_FORMPLUGIN));
		} else {
			if (COMMIT.equals(gitType)) {
				if ("success".equals(result)) {
					this.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "CtBOTPListFilePlugin_9", BOS_CTBOTP_FORMPLUGIN));
				} else {
					this.getView().showErrorNotification(
							String.format(ResManager.loadKDString("提交失败：%s", "CtBOTPListFilePlugin_10", BOS_CTBOTP_FORMPLUGIN), result));
				}
			} else {
				if ("success".equals(result)) {
					String context = res.get("gitContext");
					this.getPageCache().put("gitContext", context);
					String info = ResManager.loadKDString("提交成功，所有文件将推送至远程仓库，是否继续推送？", "CtBOTPListFilePlugin_16", BOS_CTBOTP_FORMPLUGIN);
					this.getView().showConfirm(info, MessageBoxOptions.YesNo,
							new ConfirmCallBackListener(GIT_COMMIT_PUSH_CONFIRM_BACK));
				} else {
					this.getView().showErrorNotification(
							String.format(ResManager.loadKDString("提交失败：%s", "CtBOTPListFilePlugin_10", BOS_CTBOTP_FORMPLUGIN), result));
				}
			}
		}
	}

	/**
	 * Parses the login form's JSON and runs the pending git operation with the entered credentials
	 * and repository settings. The session id is read from the "gitmsg" entry. When "ischecked" is
	 * true, the client is asked to save that session id through the SAVE_GIT_SESSIONID action.
	 */
	private void handleGitLoginCallback(ClosedCallBackEvent event) {
		JSONObject sourceMsg = JSONObject.parseObject((String) event.getReturnData());
		String userName = sourceMsg.getString("username");
		String passWord = sourceMsg.getString("password");
		String sessionId = sourceMsg.getString(GITMSG);
		String gitUrl = sourceMsg.getString("giturl");
		String gitOperateKey = sourceMsg.getString("gitoperatekey");
		String gitOperateId = sourceMsg.getString("gitoperateid");
		String gitOperateType = sourceMsg.getString("gitoperatetype");
		String gitRepository = sourceMsg.getString("gitrepository");
		String gitBranch = sourceMsg.getString("gitbranch");
		String gitRootpath = sourceMsg.getString("gitrootpath");
		String bizAppId = sourceMsg.getString("bizappid");
		String personalGitRepository = sourceMsg.getString("personalgitrepository");
		GitOperationUtil.gitOperate(bizAppId, gitUrl, gitRepository, gitBranch, gitRootpath, personalGitRepository,
				userName, passWord, gitOperateKey, gitOperateId, gitOperateType, this);
		Boolean isChecked = sourceMsg.getBoolean("ischecked");
		if (isChecked) {
			JSONObject saveGitMsg = new JSONObject();
			saveGitMsg.put("sessionid", sessionId);
			this.getView().getService(IClientViewProxy.class).addAction("SAVE_GIT_SESSIONID", saveGitMsg);
		}
	}

	/**
	 * Same result values as handleGitCommitNewCallBack. The "nochange" and success results are
	 * shown as message dialogs rather than notifications, and there is no follow-up push.
	 */
	private void handleGitCommitCallback(ClosedCallBackEvent event) {
		String result;
		JSONObject returnResult = JSONObject.parseObject(event.getReturnData().toString());
		result = returnResult.getString("result");
		// nochange、nochange_commitandpush 表示内容没有变化
		if ("nochange".equals(result) || "nochange_commitandpush".equals(result)) {
			this.getView().showMessage(ResManager.loadKDString("内容没有变化，无需提交。", "CtBOTPListFilePlugin_8", BOS_CTBOTP_FORMPLUGIN));
		} else {
			if ("success".equals(result)) {
				this.getView().showMessage(ResManager.loadKDString("提交成功。", "CtBOTPListFilePlugin_9", BOS_CTBOTP_FORMPLUGIN));
			} else {
				this.getView().showErrorNotification(
						String.format(ResManager.loadKDString("提交失败：%s", "CtBOTPListFilePlugin_10", BOS_CTBOTP_FORMPLUGIN), result));
			}
		}
	}

	private void doCheckIn() {
		// 获取选中行id
		String[] ruleIds = getSelectedRuleIds();
		if (ruleIds == null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请选择需要签入的规则。", "CtBOTPListFilePlugin_0", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		// The file util builds the check-in form and writes any problem into buildResult under
		// "error". A non-blank error shows a tip and the form is not opened.
		CtBOTPFileUtil fileUtil = createFileUtil();
		// 存放错误消息
		JSONObject buildResult = new JSONObject();
		// 签入表单
		FormShowParameter showParameter = fileUtil.buildCheckInShowParameter(ruleIds, buildResult);
		Object errMessage = buildResult.get("error");
		if (StringUtils.isNotBlank(errMessage)) {
			this.getView().showTipNotification((String) errMessage);
			return;
		}
		this.getView().showForm(showParameter);
	}

	private void doExport() {
		// 选中行id
		String[] ruleIds = getSelectedRuleIds();
		if (ruleIds == null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请选择需要导出的规则。", "CtBOTPListFilePlugin_1", BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		// 获取本地临时目录
		String property = DevportalUtil.checkFilePath(System.getProperty("user.home"));
		String tempPath = String.valueOf(DB.genGlobalLongId());
		String localPath = property + File.separator + "ACMEDOWNLOAD" + File.separator + tempPath;
		File file = new File(DevportalUtil.checkFilePath(localPath));
		if (!file.exists()) {
			file.mkdirs();
		}
		CtBOTPFileUtil fileUtil = createFileUtil();
		// 获取错误消息
		JSONObject exportResult = new JSONObject();
		// 导出
		String zipFileName = fileUtil.exportRule(localPath, ruleIds, exportResult);
		Object errMessage = exportResult.get("error");
		if (StringUtils.isNotBlank(errMessage)) {
			AppUtils.deleteKd(file);
			this.getView().showTipNotification((String) errMessage);
			return;
		}

		// 将zip文件返回给浏览器
		Path zipPath = Paths.get(DevportalUtil.checkFilePath(zipFileName));
		try (InputStream in = new BufferedInputStream(Files.newInputStream(zipPath))) {
			// The zip is stored in the temp file cache under the first selected rule id: selecting
			// r1 and r2 gives "r1.zip". Opening the returned URL lets the browser download it.
			String urls = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(ruleIds[0] + ".zip", in,
					5000);
			this.getView().openUrl(urls);
		} catch (IOException ex) {
			// A read failure is logged and shown instead of the success tip, and the temp folder
			// is still deleted.
			logger.error(ex.getMessage());
			AppUtils.deleteKd(file);
			this.getView().showTipNotification(ex.getMessage());
			return;
		}
		// 删除本地文件
		AppUtils.deleteKd(file);

		this.getView().showSuccessNotification(
				ResManager.loadKDString("导出成功。", "CtBOTPListFilePlugin_11", BOS_CTBOTP_FORMPLUGIN), 5000);
	}

	// 弹出导入规则配置表单
	private void showImportForm() {
		// 权限检查：导入
		if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(),
				CtConvertRuleRightChecker.PerItem_Modify)) {
			return;
		}
		CtBOTPFileUtil fileUtil = createFileUtil();
		FormShowParameter showParameter = fileUtil.buildImportShowParameter();
		// The action id BTNIMPORT sends the import form's return data to doImport through
		// closedCallBack.
		CloseCallBack closeCallBack = new CloseCallBack(this, BTNIMPORT);
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);
	}

	private void doImport(String importFile) {
		if (StringUtils.isBlank(importFile)) {
			return;
		}
		// The return data is a semicolon-separated list of file URLs. For example, "a.zip;b.zip"
		// gives two uploadRule calls that share one importResult.
		String[] fieldUrls = StringUtils.split(importFile, ";");
		CtBOTPFileUtil fileUtil = createFileUtil();
		// 存放返回消息结果
		JSONObject importResult = new JSONObject();
		for (String fileUrl : fieldUrls) {
			fileUtil.uploadRule(fileUrl, importResult);
		}

		// 基础资料不存在时警告
		Object checkBaseDataWarnMsg = importResult.get("checkBaseDataWarnMsg");
		if (StringUtils.isNotBlank(checkBaseDataWarnMsg)) {
			this.getView().showTipNotification(checkBaseDataWarnMsg.toString());
		}

		// Import results use upper-case keys. A Throwable under "ERROR" opens an error dialog,
		// while any other non-blank value opens an error notification. Both stop before the list
		// is refreshed.
		Object errMessage = importResult.get("ERROR");
		if (errMessage instanceof Throwable) {
			this.getView().showErrMessage(((Throwable) errMessage).getMessage(),
					ResManager.loadKDString("导入失败", "CtBOTPListFilePlugin_3", BOS_CTBOTP_FORMPLUGIN));
			return;
		} else if (StringUtils.isNotBlank(errMessage)) {
			this.getView().showErrorNotification(
					String.format(ResManager.loadKDString("导入失败:%s", "CtBOTPListFilePlugin_2", BOS_CTBOTP_FORMPLUGIN), errMessage));
			return;
		}
		Object success = importResult.get("SUCCESS");
		if (StringUtils.isNotBlank(success)) {
			this.getView().showSuccessNotification((String) success);
		}

		// 刷新当前页面
		((IListView) this.getView()).refresh();
	}
}
