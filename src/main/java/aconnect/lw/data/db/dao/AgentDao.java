/*
 * Declares storage operations for agents: batch insert-or-replace and the newest stored timestamp.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Agent;

import java.util.List;

public abstract class AgentDao {

    public abstract Long getMaxTs();

    public abstract void insertOrUpdateAgents(List<Agent> agents);
}
