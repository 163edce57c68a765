/*
 * Holds off Consul catalog watching until a connection exists. The watch still runs on its
 * fixed-delay schedule, but it returns without calling the parent until ConsulManager runs the
 * action registered here, which sets a shared flag.
 */
package su.obvaza.discovery;

import com.ecwid.consul.v1.ConsulClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.cloud.consul.discovery.ConsulCatalogWatch;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.scheduling.annotation.Scheduled;

public class LateInitConsulCatalogWatch extends ConsulCatalogWatch {

    private final AtomicBoolean isEnabled = new AtomicBoolean(false);

    public LateInitConsulCatalogWatch(ConsulDiscoveryProperties properties, ConsulClient consul, ConsulManager consulManager) {
        super(properties, consul);
        // compareAndSet only moves the flag from false to true, so repeated connection callbacks
        // leave it enabled and nothing here resets it.
        consulManager.addAfterConnectionEstablishedAction(() -> isEnabled.compareAndSet(false, true));
    }

    @Override
    @Scheduled(fixedDelayString = "${spring.cloud.consul.discovery.catalogServicesWatchDelay:30000}")
    public void catalogServicesWatch() {
        if (isEnabled.get()) {
            super.catalogServicesWatch();
        }
    }
}
