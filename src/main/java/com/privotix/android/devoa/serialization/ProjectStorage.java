/*
 * Keeps a project's owner, description and the creation and last-open times as strings.
 * FillProjectData copies them back into a ProjectData, parsing the times with Utility.
 */
package com.privotix.android.devoa.serialization;

import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.util.Utility;

public class ProjectStorage {
	private String Owner = null;
	private String Description = null;	
	private String CreateTime = null;
	private String LastOpenTime = null;
	
	public ProjectStorage(ProjectData aProjectData)
	{
		if(aProjectData!=null)
		{
			Owner = aProjectData.getProjectOwnerName();
			Description = aProjectData.getProjectAnnotation();
			CreateTime = aProjectData.getProjectCreationTimeString();
			LastOpenTime = aProjectData.getProjectLastOpenTimeString();
		}
	}
	
	public void FillProjectData(ProjectData aProjectData)
	{
		if(aProjectData!=null)
		{
			// Owner and description are copied even when null, which overwrites the target's
			// values.
			aProjectData.setProjectOwnerName(Owner);
			aProjectData.setProjectAnnotation(Description);
			
			// A null time leaves the target's existing time in place rather than clearing it.
			if(this.CreateTime!=null)
				aProjectData.setProjectCreationTime(Utility.PraseStringToDate(this.CreateTime));
			
			if(this.LastOpenTime!=null)
				aProjectData.setProjectLastOpenTime(Utility.PraseStringToDate(this.LastOpenTime));
		}
	}
}
