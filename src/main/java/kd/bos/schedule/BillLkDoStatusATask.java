/*
 * Moves bill links in status A that were created between endMinutes and startMinutes ago to status
 * B once their target bill can be loaded. A link whose target bill is not found stays in A and is
 * tested again on later runs while it is still inside the window. No lock is taken.
 */
package kd.bos.schedule;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.constants.BillLkStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.time.DateUtils;

public class BillLkDoStatusATask extends AbstractDoStatusTask{

	@Override
	public void setQFilters(List<QFilter> qFilters, int startMinutes, int endMinutes) {
		qFilters.add(new QFilter(KEY_CREATETIME, ">", DateUtils.addMinutes(new Date(), -endMinutes)));
		qFilters.add(new QFilter(KEY_CREATETIME, "<", DateUtils.addMinutes(new Date(), -startMinutes)));
		qFilters.add(new QFilter(KEY_STATUS, "=", BillLkStatusEnum.A.getStatus()));
	}

	@Override
	public void collectUpdateIds(DynamicObject[] billLkArr, List<Long> updateCtBillLkIds, List<CtBillLk> ctBillLkList,
			List<Long> billIds) {
		Set<Long> held = collectHeldBillIds(billLkArr, ctBillLkList, billIds);
		for (CtBillLk ctBillLk : ctBillLkList) {
			// This is the opposite test to the delete-status task, because here a target bill that
			// is found is what qualifies the link.
			if (held.contains(ctBillLk.getTBillId())) {
				updateCtBillLkIds.add(ctBillLk.getId());
			}
		}
	}

	@Override
	public void updateStatus(List<Long> updateCtBillLkIds) {
		setStatus(updateCtBillLkIds, KEY_STATUS, BillLkStatusEnum.B.getStatus());
	}

	@Override
	public boolean isRequeireMutex() {
		return false;
	}

}
