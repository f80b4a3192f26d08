package com.ellerix.paycenter;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import stubs.hosts.StandInHosts;

/** Starts the stand-in hosts of stubs/ in the test JVM, at the port the settings point at. */
@Component
public class StandInHostsForTests {

    public StandInHostsForTests(@Value("${standin.port}") int port) throws IOException {
        StandInHosts.start(port);
    }
}
