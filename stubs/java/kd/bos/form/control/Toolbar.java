// Stand-in for the host platform's toolbar: its items fire itemClick.
package kd.bos.form.control;

public class Toolbar extends Control {
}
