/*
 * Checks that queued actions wait for a non-empty leader and that actions added later run without
 * waiting.
 */
package su.obvaza.discovery;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.Response;

import org.junit.Test;

import static org.mockito.Mockito.*;

public class ConsulManagerTest {

    @Test
    public void runsActionsOnceConsulHasLeader() {
        ConsulClient consulClient = mock(ConsulClient.class);
        ConsulManager consulManager = new ConsulManager(consulClient);
        Runnable action = mock(Runnable.class);
        consulManager.addAfterConnectionEstablishedAction(action);
        // Mockito returns the empty leader on the first call, then repeats the "leader" response
        // for every later call.
        when(consulClient.getStatusLeader()).thenReturn(new Response<>("", 0L, false, 0L), new Response<>("leader", 0L, true, 0L));
        consulManager.checkConnection();
        verify(action, never()).run();
        consulManager.checkConnection();
        consulManager.checkConnection();
        consulManager.addAfterConnectionEstablishedAction(action);
        // Two runs: one from the queue on the second poll, none on the third since already
        // connected, and one direct run from the second add.
        verify(action, times(2)).run();
    }
}
