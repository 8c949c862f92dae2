// Stand-in for the host platform's design-time integer field.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends DecimalField {
}
