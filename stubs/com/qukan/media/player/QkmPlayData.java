// Stand-in for the Qukan media player SDK (com.qukan.media.player): the play statistics it reports.
package com.qukan.media.player;

public class QkmPlayData {
    public String url;
    public long duration;
    public long playedMs;
    public int seekCount;

    @Override
    public String toString() {
        return "QkmPlayData{url=" + url + ", duration=" + duration + ", playedMs=" + playedMs + ", seekCount=" + seekCount + "}";
    }
}
