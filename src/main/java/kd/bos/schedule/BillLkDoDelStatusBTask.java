/*
 * Moves bill links whose delete status is B and whose delete time is between endMinutes and
 * startMinutes ago to delete status C, taking only links whose target bill can no longer be
 * loaded. The base class wraps the update in its class-wide lock.
 */
package kd.bos.schedule;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.constants.BillLkDelStatusEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.time.DateUtils;

public class BillLkDoDelStatusBTask extends AbstractDoStatusTask{

	@Override
	public void setQFilters(List<QFilter> qFilters, int startMinutes, int endMinutes) {
		// With the base defaults of 10 and 90, the window is deletions made from 90 to 10 minutes
		// ago, both ends excluded.
		qFilters.add(new QFilter(KEY_DELETETIME, ">", DateUtils.addMinutes(new Date(), -endMinutes)));
		qFilters.add(new QFilter(KEY_DELETETIME, "<", DateUtils.addMinutes(new Date(), -startMinutes)));
		qFilters.add(new QFilter(KEY_DELSTATUS, "=", BillLkDelStatusEnum.B.getStatus()));
	}

	@Override
	public void collectUpdateIds(DynamicObject[] billLkArr, List<Long> updateCtBillLkIds, List<CtBillLk> ctBillLkList,
			List<Long> billIds) {
		Set<Long> held = collectHeldBillIds(billLkArr, ctBillLkList, billIds);
		for (CtBillLk ctBillLk : ctBillLkList) {
			// A link qualifies when collectHeldBillIds did not find its target bill.
			if (!held.contains(ctBillLk.getTBillId())) {
				updateCtBillLkIds.add(ctBillLk.getId());
			}
		}
	}

	@Override
	public void updateStatus(List<Long> updateCtBillLkIds) {
		setStatus(updateCtBillLkIds, KEY_DELSTATUS, BillLkDelStatusEnum.C.getStatus());
	}

	@Override
	public boolean isRequeireMutex() {
		return true;
	}

}
