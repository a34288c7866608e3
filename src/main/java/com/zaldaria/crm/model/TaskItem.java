/*
 * Feed entry for a task, reading title, start, end, publisher and job from JSON. The three date
 * strings are trimmed to their first ten characters for display in describe.
 */
package com.zaldaria.crm.model;

import org.json.JSONObject;

public class TaskItem extends FeedItem {
    public String taskId;
    public String taskTitle;
    public String taskStart;
    public String taskEnd;
    public String userName;
    public String jobName;
    public String taskDate;

    public TaskItem() {
    }

    public TaskItem(int kind, JSONObject jsonObject) {
        this.kind = kind;
        taskId = jsonObject.optString("taskId");
        taskTitle = jsonObject.optString("taskTitle");
        taskStart = jsonObject.optString("taskStart");
        // optString never returns null, so length() is safe here. A 19-character value like
        // "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD", while shorter or empty values pass
        // unchanged.
        if (taskStart.length() > 10) {
            taskStart = taskStart.substring(0, 10);
        }
        taskEnd = jsonObject.optString("taskEnd");
        if (taskEnd.length() > 10) {
            taskEnd = taskEnd.substring(0, 10);
        }
        userName = jsonObject.optString("usersName");
        jobName = jsonObject.optString("jobName");
        taskDate = jsonObject.optString("taskDate");
        if (taskDate.length() > 10) {
            taskDate = taskDate.substring(0, 10);
        }
    }

    /**
     * Builds four lines: title, start, end, then publisher and publish time together. jobName and
     * taskId are not shown.
     */
    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("任务主题：")
                .append(taskTitle)
                .append("\n")
                .append("起始日期：")
                .append(taskStart)
                .append("\n")
                .append("结束日期：")
                .append(taskEnd)
                .append("\n")
                .append("发布人：")
                .append(userName)
                .append("，发布时间：")
                .append(taskDate);
        return builder.toString();
    }
}
