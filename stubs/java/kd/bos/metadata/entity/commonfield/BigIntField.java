// Stand-in for the host platform's design-time long-integer field.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends DecimalField {
}
