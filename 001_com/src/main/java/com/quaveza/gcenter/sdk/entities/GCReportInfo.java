package com.quaveza.gcenter.sdk.entities;

import java.util.HashMap;

/**
 * A game event to report (role created, level up, ...) with the role it concerns.
 */
public class GCReportInfo {
    public String eventType;
    public String roleId;
    public String roleName;
    /**
     * A String, not a number; the game's own value is passed through.
     */
    public String roleLevel;
    public String serverId;
    public String serverName;
    /**
     * Not created here; null unless the caller sets it.
     */
    public HashMap<String, String> extra;
}
