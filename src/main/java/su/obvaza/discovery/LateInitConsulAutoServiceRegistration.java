/*
 * Defers Consul's automatic service registration until ConsulManager sees a leader. When the
 * lifecycle calls start, the parent's start is handed to the manager instead of running at once.
 * The manager runs it immediately if already connected, otherwise on the first successful leader
 * poll.
 */
package su.obvaza.discovery;

import org.springframework.cloud.client.serviceregistry.AutoServiceRegistrationProperties;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.cloud.consul.serviceregistry.ConsulAutoRegistration;
import org.springframework.cloud.consul.serviceregistry.ConsulAutoServiceRegistration;
import org.springframework.cloud.consul.serviceregistry.ConsulServiceRegistry;

public class LateInitConsulAutoServiceRegistration extends ConsulAutoServiceRegistration {

    private final ConsulManager consulManager;

    public LateInitConsulAutoServiceRegistration(ConsulServiceRegistry serviceRegistry, AutoServiceRegistrationProperties autoServiceRegistrationProperties, ConsulDiscoveryProperties properties, ConsulAutoRegistration registration, ConsulManager consulManager) {
        super(serviceRegistry, autoServiceRegistrationProperties, properties, registration);
        this.consulManager = consulManager;
    }

    @Override
    public void start() {
        // super::start binds the parent implementation, so the deferred call registers the service
        // rather than queuing itself again through this override.
        consulManager.addAfterConnectionEstablishedAction(super::start);
    }
}
