// Stand-in for the host platform's business-event handler: the event center calls it with the subscription's configuration.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventHandler {
    Object execute(KDBizEvent event, String configuration);
}
