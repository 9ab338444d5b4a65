/*
 * Lists the skill kinds, each with a string key, a short name and a description.
 */
package com.drarenor.agiledata.logcheck.model;

public enum SkillEnum {
    BI_CHAT("0", "BI", "智能问数"),
    PPT("1", "PPT", "对话生成PPT"),
    ANALYSIS("2", "分析师", "智能分析师"),
    KANBAN("3", "对话看板", "对话生成看板"),
    UG_ANALYSIS("3.1", "归因归析", "归因分析"),
    BI_EXCEL_CHAT("4", "excel问数", "Excel问数"),
    AI_AGENT_CHAT("5", "智能体问数", "智能体问数");
    private String key;
    private String name;
    private String description;

    /**
     * Returns the description of the first constant whose key matches ignoring case, so "3.1"
     * yields UG_ANALYSIS's description; a null or unknown key falls back to BI_CHAT's description.
     */
    public static String getDesc(String key) {
        for (SkillEnum dt : SkillEnum.values()) {
            if (dt.key.equalsIgnoreCase(key)) return dt.description;
        }
        return BI_CHAT.description;
    }

    SkillEnum(final String key, final String name, final String description) {
        this.key = key;
        this.name = name;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
