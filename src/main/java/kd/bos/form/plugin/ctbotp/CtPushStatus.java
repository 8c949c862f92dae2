/*
 * Push status codes written as strings into the report entry: Success is 0 and Fail is 1.
 */
package kd.bos.form.plugin.ctbotp;

enum CtPushStatus {
	Success(0), Fail(1);
	int value;
	
	CtPushStatus(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
