/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    /**
     * The phone, while one of its WearableListenerServices is alive.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<Node>();
        if (!WearableListenerService.LIVE.isEmpty()) {
            nodes.add(new Node("phone"));
        }
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult {

        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
