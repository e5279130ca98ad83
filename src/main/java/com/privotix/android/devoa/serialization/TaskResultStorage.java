/*
 * Turns a task result's annotation, owner and two timestamps into strings for storage and restores
 * them into a TaskResultData. A fixed sentinel date marks a task that has not run, and on load
 * that sentinel becomes a not-completed flag instead of an execution time.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.util.Utility;

/**
 * Storage class to store a TaskResult data.
 */

public class TaskResultStorage {

    private String Annotation = null;
    private String Owner = null;

    private String TaskCreateTime = null;
    private String TaskExecutionTime = null;

    public TaskResultStorage(TaskResultData data){
        if( data != null ) {
            Annotation = data.getTaskAnnotation();
            Owner = data.getTaskOwner();
            TaskCreateTime = Utility.FormatDateToString(data.getTaskCreationTime());
            TaskExecutionTime = data.getTaskExecutionTimeString();
            // A task with no execution time reports "N/A", which is stored as the sentinel date
            // instead.
            if( TaskExecutionTime.equals("N/A") ){
                TaskExecutionTime = "0001-01-01 00:00:00";
            }
        }
    }

    public void FillTaskResultData(TaskResultData data){
        if( data != null ) {
            data.setTaskAnnotation(Annotation);
            data.setTaskOwner(Owner);

            if( TaskCreateTime!= null){
                data.setTaskCreationTime(Utility.PraseStringToDate(TaskCreateTime));
            }

            if( TaskExecutionTime!= null ){
                // Both the sentinel and a raw "N/A" mean the task has not run, and the execution
                // time already on data is then left unchanged.
                if( TaskExecutionTime.equals("N/A") == true || TaskExecutionTime.equals("0001-01-01 00:00:00") ){
                    data.setIsTaskCompleted(false);
                }
                else {
                    data.setIsTaskCompleted(true);
                    data.setTaskExecutionTime(Utility.PraseStringToDate(TaskExecutionTime));
                }
            }
        }
    }
}
