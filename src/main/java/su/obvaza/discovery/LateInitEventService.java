/*
 * Delays the parent event service's initialization until Consul has a leader by queuing the
 * parent's init from the constructor.
 */
package su.obvaza.discovery;

import com.ecwid.consul.v1.ConsulClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.cloud.consul.binder.EventService;
import org.springframework.cloud.consul.binder.config.ConsulBinderProperties;

public class LateInitEventService extends EventService {

    public LateInitEventService(ConsulBinderProperties properties, ConsulClient consul, ObjectMapper objectMapper, ConsulManager consulManager) {
        super(properties, consul, objectMapper);
        consulManager.addAfterConnectionEstablishedAction(super::init);
    }

    /**
     * Left empty so calls to init from outside do nothing; the real setup runs only through the
     * queued super::init.
     */
    @Override
    public void init() {
    }
}
