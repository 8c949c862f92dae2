// Stand-in for the host platform's entry column layout.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
}
