/*
 * Starts a Spring Boot application bound to the Sink input channel and prints each message payload
 * that arrives there.
 */
package su.obvaza.discovery;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.cloud.stream.messaging.Sink;

@SpringBootApplication
@EnableBinding(Sink.class)
public class ExampleApplication {

    /**
     * Spring converts each incoming message on Sink.INPUT to a String before calling this method.
     */
    @StreamListener(Sink.INPUT)
    public void print(String payload) {
        System.out.println(payload);
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
