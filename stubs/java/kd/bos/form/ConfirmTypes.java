// Stand-in for the host platform's kinds of confirm prompt.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save
}
