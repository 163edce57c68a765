/*
 * Supplies Consul discovery beans that wait on a ConsulManager connection signal. It replaces the
 * stock event service, binder, auto-registration and catalog watch with late-initializing
 * subclasses, and each one receives the single ConsulManager built from the ConsulClient. The
 * class applies only when su.obvaza.discovery.enabled is exactly "true". It is processed before
 * Consul's auto-service-registration auto-configuration.
 */
package su.obvaza.discovery;

import com.ecwid.consul.v1.ConsulClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.serviceregistry.AutoServiceRegistrationProperties;
import org.springframework.cloud.consul.binder.ConsulBinder;
import org.springframework.cloud.consul.binder.EventService;
import org.springframework.cloud.consul.binder.config.ConsulBinderProperties;
import org.springframework.cloud.consul.discovery.ConsulCatalogWatch;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.cloud.consul.serviceregistry.ConsulAutoRegistration;
import org.springframework.cloud.consul.serviceregistry.ConsulAutoServiceRegistration;
import org.springframework.cloud.consul.serviceregistry.ConsulAutoServiceRegistrationAutoConfiguration;
import org.springframework.cloud.consul.serviceregistry.ConsulServiceRegistry;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@ConditionalOnProperty(value = "su.obvaza.discovery.enabled", havingValue = "true")
@AutoConfigureBefore(ConsulAutoServiceRegistrationAutoConfiguration.class)
@EnableConfigurationProperties(ConsulBinderProperties.class)
@EnableScheduling
public class ObvazaDiscoveryAutoConfiguration {

    @Bean
    public EventService eventService(ConsulBinderProperties properties, ConsulClient consulClient, ConsulManager consulManager) {
        // A new ObjectMapper is created for this service alone rather than taken from the context.
        return new LateInitEventService(properties, consulClient, new ObjectMapper(), consulManager);
    }

    @Bean
    public ConsulBinder consulBinder(LateInitEventService eventService, ConsulManager consulManager) {
        return new LateInitConsulBinder(eventService, consulManager);
    }

    @Bean
    public ConsulAutoServiceRegistration consulAutoServiceRegistration(ConsulServiceRegistry serviceRegistry,
                                                                       AutoServiceRegistrationProperties autoServiceRegistrationProperties,
                                                                       ConsulDiscoveryProperties properties,
                                                                       ConsulAutoRegistration registration,
                                                                       ConsulManager consulManager) {
        return new LateInitConsulAutoServiceRegistration(serviceRegistry, autoServiceRegistrationProperties, properties, registration, consulManager);
    }

    @Bean
    public ConsulCatalogWatch consulCatalogWatch(final ConsulDiscoveryProperties properties, final ConsulClient consul, ConsulManager consulManager) {
        return new LateInitConsulCatalogWatch(properties, consul, consulManager);
    }

    @Bean
    public ConsulManager consulManager(ConsulClient consulClient) {
        return new ConsulManager(consulClient);
    }
}
