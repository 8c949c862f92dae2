/*
 * After a conversion, makes three link calls in a fixed order: a downstream lookup for a whole
 * bill, an upward lookup for one entry posted over the API, and the adding of one link record
 * between a source bill and a target bill. Every input is a hard-coded literal, the event args are
 * not read, and no call uses another's result, so they can be reordered or removed one at a time.
 */
package kd.bos.form.plugin.ctbotp.test;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiresponse.CtEntryLkUpRes;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.plugin.convert.ICtConvertPlugIn;
import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

/***
 * 获取记录关联单据插件
 */
public class CtLookUpDownTestPlugin implements ICtConvertPlugIn {
    /***
   * 转换后执行
     * @param ctAfterConvertEventArgs 操作入参
    */
    @Override
    public void ctAfterConvert(CtAfterConvertEventArgs ctAfterConvertEventArgs) {
        //FIXME: 测试整单下查
        billDownFull();

        //FIXME: 测试分录的上查
        entryUp();

        //FIXME:测试组装记录
        addLinks();

        int i = 0;
    }

    /***
     * 测试整单下查接口
     */
    private void billDownFull(){

        // Looks up the downstream link nodes of each bill id in the array, here one bill of the
        // given entity, in the given tenant and account.
        String sTenantCode= "tenant_devcore_dev";
        String sAccountId = "1402323749146986496";
        String entityNumber = "qcc_purreq";
        Long[] billIds = new Long[]{2008076929327463424L};
        CtBillLkServiceHelper.loadBillLinkDownNodes(sTenantCode, sAccountId, entityNumber, billIds, false);
    }

    /**
     * 测试分录上查接口
     */
    private void entryUpFull(){
        // Asks for the same kind of upward lookup as entryUp, but builds typed query args and
        // hands them straight to the service helper instead of posting JSON; the bill id list and
        // the entry id list each hold one id.
        CtEntryLkUpQueryArgs ctEntryLkUpQueryArgs = new CtEntryLkUpQueryArgs();

        ctEntryLkUpQueryArgs.settTenantCode("tenant_devcore_dev");
        ctEntryLkUpQueryArgs.settAccountId("1402323749146986496");
        //源单详情的实体
        ctEntryLkUpQueryArgs.settMainEntityKey("purordertest_qcc");

        //入口的分录标识
        ctEntryLkUpQueryArgs.settEntryKey("entryentity");

        List<Long> billIds = new ArrayList<>();
        billIds.add(2008697340335471616L);
        ctEntryLkUpQueryArgs.settBillIds(billIds);

        List<Long> entryIds = new ArrayList<>();
        entryIds.add(2008697341677648896L);
        ctEntryLkUpQueryArgs.settEntryIds(entryIds);
        CtBillLkServiceHelper.loadEntryLinkUpNodes(ctEntryLkUpQueryArgs);
    }

    /**
     * 分录上查
     */
    private void entryUp(){
        // The request's entity key and the main entity key of its one entry info are set to the
        // same entity.
        CtEntryLkUpReq ctLkUpQueryArgs = new CtEntryLkUpReq();
        ctLkUpQueryArgs.settTenantCode("tenant_devcore_dev");
        ctLkUpQueryArgs.settAccountId("1402323749146986496");
        ctLkUpQueryArgs.settEntityKey("qcc_purscm");


        // Each entry info names a main entity and an entry key, with a list of bill ids and a list
        // of entry ids; this one holds one bill and one entry of that bill.
        CtEntityEntryInfo ctBillEntryInfo = new CtEntityEntryInfo();
        ctBillEntryInfo.setMainEntityKey("qcc_purscm");
        ctBillEntryInfo.setEntryKey("entryentity");
        List<Long> billIds = new ArrayList<>();
        billIds.add(2008103876165764096L);
        ctBillEntryInfo.setBillIds(billIds);

        List<Long> entryIds = new ArrayList<>();
        entryIds.add(2008103900162546688L);
        ctBillEntryInfo.setEntryIds(entryIds);

        List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>();
        ctEntityEntryInfos.add(ctBillEntryInfo);
        ctLkUpQueryArgs.setCtEntityEntryInfos(ctEntityEntryInfos);

        // Posts the serialized request to the GETCTENTRYLKUP endpoint of the given tenant and
        // account, and gets back the raw response text.
        String result = CtBotpApiUtils.post("tenant_devcore_dev","1402323749146986496", CtApiUrlEnum.GETCTENTRYLKUP,
                SerializationUtils.toJsonString(ctLkUpQueryArgs));
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        // Reads the response as a plain map first, then re-serializes only its data member with
        // fastjson and binds that to CtEntryLkUpRes, so the fields around data are not kept.
        CtEntryLkUpRes ctBillLkUpRes = JSON.parseObject(JSON.toJSONString(openApiResult.get("data")), CtEntryLkUpRes.class);
    }

    private void addLinks(){
        // The s-prefixed setters describe the source bill's tenant, account, entity and table, and
        // the t-prefixed setters below describe the target side.
        CtAddLinkArgs ctAddLinkArgs = new CtAddLinkArgs();
        ctAddLinkArgs.setsTenantCode("tenant_devcore_dev");
        ctAddLinkArgs.setsAccountId("1402323749146986496");
        ctAddLinkArgs.setsEntityKey("qcc_purreq");
        ctAddLinkArgs.setsTableId(1721941071476447232L);

        /**
         * 目标单信息
         */
        ctAddLinkArgs.settTenantCode("tenant_devcore_dev");
        ctAddLinkArgs.settAccountId("1402323749146986496");
        ctAddLinkArgs.settEntityKey("qcc_purorder");
        ctAddLinkArgs.settTableId(1721942483975428097L);

        // One link item pairs one source row with one target row; on each side the bill id and the
        // row id get the same value, and the entity key and table id repeat the ones in the args.
        CtLinkItem ctLinkItem = new CtLinkItem();
        ctLinkItem.setsBillId(1935644133440709632L);
        ctLinkItem.setsId(1935644133440709632L);
        ctLinkItem.setsLkEntityKey("qcc_purreq");
        ctLinkItem.setsLkTableId(1721941071476447232L);

        ctLinkItem.settBillId(1936349942061390848L);
        ctLinkItem.settId(1936349942061390848L);
        ctLinkItem.settLkEntityKey("qcc_purorder");
        ctLinkItem.settLkTableId(1721942483975428097L);

        List<CtLinkItem> ctLinkItems = new ArrayList<>();
        ctLinkItems.add(ctLinkItem);

        ctAddLinkArgs.setCtLinkItems(ctLinkItems);
        // Sends the args with its one link item to be stored as a link record.
        CtBillLkServiceHelper.addCtBillLinks(ctAddLinkArgs);
    }
}
