/*
 * Tracks sent and acked counters for each payload in a two-level map keyed by endpoint id and then
 * payload id. A payload must be added before update has any effect; updates for an unknown
 * endpoint or payload are ignored. Removing an endpoint's last payload drops the endpoint entry,
 * so an endpoint never maps to an empty inner map.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.transfer.Data;

import java.util.HashMap;
import java.util.Map;

public class TransferStateTracker {
    private Map<String, Map<Long, TransferState>> states = new HashMap();

    public static class TransferState {
        private long acked;
        private long sent;

        public TransferState(long sent, long acked) {
            this.sent = sent;
            this.acked = acked;
        }

        public long getAcked() {
            return this.acked;
        }

        public void setAcked(long acked) {
            this.acked = acked;
        }

        public long getSent() {
            return this.sent;
        }

        public void setSent(long sent) {
            this.sent = sent;
        }
    }

    /**
     * Returns the live inner map, not a copy, or null when the endpoint has no tracked payloads.
     */
    public Map<Long, TransferState> getStates(String endpointId) {
        return this.states.get(endpointId);
    }

    public void clear() {
        this.states.clear();
    }

    public void remove(String endpointId, long payloadId) {
        Map<Long, TransferState> map = this.states.get(endpointId);
        if (map != null) {
            map.remove(payloadId);
            // Keeps the rule that no endpoint maps to an empty inner map.
            if (map.size() == 0) {
                this.states.remove(endpointId);
            }
        }
    }

    public void update(String endpointId, long payloadId, long sent, long acked) {
        Map<Long, TransferState> map = this.states.get(endpointId);
        if (map != null) {
            TransferState state = map.get(payloadId);
            if (state != null) {
                state.setSent(sent);
                state.setAcked(acked);
            }
        }
    }

    /**
     * Adding a payload id that is already tracked resets its counters; for example, a state of
     * sent 500 and acked 300 goes back to 0 and 0.
     */
    public void add(String endpointId, Data data) {
        Map<Long, TransferState> map = this.states.get(endpointId);
        if (map == null) {
            map = new HashMap();
        }
        map.put(data.getId(), new TransferState(0, 0));
        this.states.put(endpointId, map);
    }
}
