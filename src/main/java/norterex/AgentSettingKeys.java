/*
 * Collects the Agent setting descriptors, each pairing a key with a display label, and exposes
 * each key's name as a String constant for code that needs plain strings.
 */
package norterex;

public final class AgentSettingKeys {
    public static final AgentSetting repositoryRootPath = new AgentSetting("repositoryRootPath", "Repository Root Path");
    public static final AgentSetting model = new AgentSetting("model", "Model");
    public static final AgentSetting reasoningEffort = new AgentSetting("reasoningEffort", "Reasoning Effort");
    public static final AgentSetting serviceTier = new AgentSetting("serviceTier", "Service Tier");
    public static final AgentSetting contextWindow = new AgentSetting("contextWindow", "Context Window");
    public static final AgentSetting sessionId = new AgentSetting("sessionId", "Session ID");
    public static final AgentSetting environmentId = new AgentSetting("environmentId", "Environment ID");
    public static final AgentSetting agentConfigDir = new AgentSetting("agentConfigDir", "Agent Config Dir");
    public static final AgentSetting agentExecutionBranch = new AgentSetting("agentExecutionBranch", "Agent Execution Branch");

    /**
     * These must stay below their descriptors: static fields initialize in textual order, and Java
     * rejects this kind of forward reference in an initializer.
     */
    public static final String repositoryRootPathName = repositoryRootPath.getName();
    public static final String modelName = model.getName();
    public static final String reasoningEffortName = reasoningEffort.getName();
    public static final String serviceTierName = serviceTier.getName();
    public static final String contextWindowName = contextWindow.getName();
    public static final String sessionIdName = sessionId.getName();
    public static final String environmentIdName = environmentId.getName();
    public static final String agentConfigDirName = agentConfigDir.getName();
    public static final String agentExecutionBranchName = agentExecutionBranch.getName();
}
