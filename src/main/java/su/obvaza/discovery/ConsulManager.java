/*
 * Queues actions until Consul reports a leader and then runs them; actions added after that run at
 * once. Both methods hold the instance lock, so an action is either queued before the connected
 * flag flips or run directly.
 */
package su.obvaza.discovery;

import com.ecwid.consul.v1.ConsulClient;

import java.util.ArrayList;
import java.util.List;

import org.springframework.scheduling.annotation.Scheduled;

public class ConsulManager {

    private final ConsulClient consulClient;

    private final List<Runnable> actions = new ArrayList<>();

    private boolean isConnected;

    public ConsulManager(ConsulClient consulClient) {
        this.consulClient = consulClient;
    }

    public synchronized void addAfterConnectionEstablishedAction(Runnable action) {
        if (isConnected) {
            action.run();
        } else {
            actions.add(action);
        }
    }

    @Scheduled(fixedDelay = 5000)
    public synchronized void checkConnection() {
        // An empty leader value means no leader yet, so queued actions wait for the next poll,
        // five seconds after the previous one ends.
        if (!isConnected && !consulClient.getStatusLeader().getValue().isEmpty()) {
            isConnected = true;
            actions.forEach(Runnable::run);
        }
    }
}
