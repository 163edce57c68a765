/*
 * Binds Consul event consumers only after a leader is seen, while giving Spring Cloud Stream a
 * binding object right away. Both binding and unbinding are queued through ConsulManager.
 */
package su.obvaza.discovery;

import java.util.concurrent.atomic.AtomicReference;

import org.springframework.cloud.consul.binder.ConsulBinder;
import org.springframework.cloud.consul.binder.EventService;
import org.springframework.cloud.stream.binder.Binding;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.messaging.MessageChannel;

public class LateInitConsulBinder extends ConsulBinder {

    private final ConsulManager consulManager;

    public LateInitConsulBinder(EventService eventService, ConsulManager consulManager) {
        super(eventService);
        this.consulManager = consulManager;
    }

    @Override
    protected Binding<MessageChannel> doBindConsumer(String name, String group, MessageChannel inputChannel, ConsumerProperties properties) {
        // Holds the real binding once the deferred bind runs; it is empty until then.
        AtomicReference<Binding<MessageChannel>> binding = new AtomicReference<>();
        consulManager.addAfterConnectionEstablishedAction(() -> binding.set(super.doBindConsumer(name, group, inputChannel, properties)));
        // Unbinding is queued too. Queued actions run in insertion order, and after connection
        // they run at once, so the bind runs before its unbind and binding.get() is set.
        return () -> consulManager.addAfterConnectionEstablishedAction(() -> binding.get().unbind());
    }
}
