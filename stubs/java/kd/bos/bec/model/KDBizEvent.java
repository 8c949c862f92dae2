// Stand-in for the host platform's business event, as the event center hands it to a handler.
package kd.bos.bec.model;

public class KDBizEvent {
}
