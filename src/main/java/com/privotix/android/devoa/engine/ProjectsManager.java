/*
 * Tracks the projects found as subdirectories of the project directory, in a map keyed by
 * lowercased project name, along with the currently opened project and task. Construction runs
 * init, which deletes the temp folder, creates the default project if its folder is absent, then
 * scans every subdirectory into the map through ProjectData.loadProjectFromFile. Deletion, rename
 * and lookup all use the lowercased key. Deletion also clears the opened project when the names
 * match ignoring case. Callers receive copies of the projects sorted by name.
 */
package com.privotix.android.devoa.engine;

import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ProjectsManager
{
    private Map<String,ProjectData> projectList = null;
    private ProjectData openedProject = null;
    private TaskResultData openedTask = null; 
    
    public final static String DEFAULT_PROJECT_NAME= "Project 1";
	/**
	 * Count at which getReachedMax reports true.
	 */
	private static final int MAX_PROJECT_COUNT = 100; // 100 Projects is a limit
	public final int NewProjectIndex = -1;

	public TaskResultData getOpenedTask()
    {
		return openedTask;
	}

	public void setOpenedTask(TaskResultData openedTask) 
	{
		this.openedTask = openedTask;
	}

	public ProjectsManager()
    {     
        init();
    }
        
    public ProjectData getOpenedProject()
    {        
        return openedProject;
    }

    public String getOpenedProjectName() {        
        return (openedProject != null)?openedProject.getProjectName():"No Project Open";
    } 
    
    public int getOpenedProjectIncompleteTaskCount() {        
        return (openedProject != null)?openedProject.getIncompletedTaskCount():0;
    }
    
    private void setOpenedProject(ProjectData openedProject) 
    {        
    	this.openedProject = openedProject;
    }
    
    public void init()
    {
    	// Any leftover temp folder is removed on each start; a failure is printed and startup
    	// continues.
    	File tempDir = new File( Utility.getDevoProjectDirectory()+ File.separator + "temp");
    	if(tempDir.exists())
    	{
    		try 
    		{
				Utility.deleteFolder(tempDir);
			} 
    		catch (NullPointerException e)
    		{
				e.printStackTrace();
			} 
    		catch (IllegalArgumentException e)
    		{
				e.printStackTrace();
			} 
    		catch (IOException e)
    		{
				e.printStackTrace();
			}
    	}
    	
        // Runs before loadProjectList, so whatever CreateDefaultProject writes into the project
        // directory is seen by the scan.
        CreateDefaultProject();
        loadProjectList();
        
    }
    
    private void CreateDefaultProject() 
    {
		File file = new File(Utility.getDevoProjectDirectory()
				+ File.separator + DEFAULT_PROJECT_NAME);
		// Only a missing folder named after DEFAULT_PROJECT_NAME triggers creation, so an existing
		// default project is left as it is.
		if (!file.exists())
		{
			ProjectData defaultproject = new ProjectData();
			defaultproject.isDefaultProject = true;
			defaultproject.setProjectName(DEFAULT_PROJECT_NAME);
			defaultproject.setProjectOwnerName(DEFAULT_PROJECT_NAME + " Owner");
			defaultproject.setProjectAnnotation(DEFAULT_PROJECT_NAME+" Detail Description");
			defaultproject.CreateProj();
		}
	}

    
    
    private void loadProjectList()
    {
        if (projectList == null) 
        {
            projectList = new HashMap<String,ProjectData>();
        }
        else
            projectList.clear();

        File directory = Utility.getDevoProjectDirectory();

        if(directory!=null && directory.exists())
        {
            File[] files = directory.listFiles();
            for(File inFile : files)
            {
                // Only directories count as projects; each is kept only if loadProjectFromFile
                // returns true and its lowercased name is not already a key.
                if (inFile.isDirectory()) 
                {
                    loadProject(inFile);                   
                }
            }
        }
    }

  
    private void loadProject(File inFile)
    {
        ProjectData project = new ProjectData();

        if (project.loadProjectFromFile(inFile))
            addProject(project); 
    }

    public ArrayList<ProjectData> getProjectList()
    {

        ArrayList<ProjectData> projectArray = new ArrayList<ProjectData>(projectList.values());

        Collections.sort(projectArray, new ProjectNameComparetor());
        
        return projectArray;
    }
    
    public ProjectData getProjectbyName(String name)
    {
        ProjectData project = null;

        if(projectList != null)
            project = projectList.get(Utility.toLowerCase(name));
    
        return project;
        
    }
    
    public Boolean deleteProject(String name)
    {
       ProjectData project;
       String lowerName;
       Boolean result = false;

       lowerName = Utility.toLowerCase(name);
       project = projectList.get(lowerName);

       if(project == null)
          result = false;
       else
       {
          // The map entry is removed only when DeleteProj returns 0; any other status leaves the
          // project listed and returns false.
          int stat = project.DeleteProj();

            if (stat == 0)
            {
               projectList.remove(lowerName);

               // lowerName is compared with equalsIgnoreCase, so the opened project is cleared
               // whatever the casing of its stored name.
               if (openedProject != null && openedProject.getProjectName().equalsIgnoreCase(lowerName))
                  setOpenedProject(null);           

               result = true;
            }
       }
            
       return result;
    }
    
    public Boolean addProject(ProjectData project)
    {
        Boolean result = false;
        
        // Names differing only in case collide; e.g. "Site A" is rejected when "site a" is
        // present.
        if (projectList.containsKey(Utility.toLowerCase(project.getProjectName())))
        {
            result = false;
        }
        else 
        {
            projectList.put(Utility.toLowerCase(project.getProjectName()), project);
            result = true;
        }
        
        return result;
    }
    
    
	public boolean getReachedMax() {
		boolean result = false;
		if (projectList.size() >= MAX_PROJECT_COUNT)
			result = true;
		return result;
	}

    public void openProject(ProjectData selectedProject)
    {
        // OpenProj runs before the project is recorded as opened.
        selectedProject.OpenProj();
        setOpenedProject(selectedProject);
    }

    public void closeProject(ProjectData selectedProject)
    {
        // The opened project is cleared regardless of which project is passed.
        setOpenedProject(null);
    }

    public Boolean renameProject(String oldname, String newname)
    {
        ProjectData project = getProjectbyName(oldname);
        Boolean result = false;

        // Allowed when the new name is the old one in another casing or is not yet a key; e.g.
        // renaming "Site A" to "site a" removes and re-puts the same key with the new display
        // name.
        if (project != null && (Utility.toLowerCase(newname).equals(Utility.toLowerCase(oldname))
                || !projectList.containsKey(Utility.toLowerCase(newname))))
        {
            project.setProjectName(newname);
            projectList.remove(Utility.toLowerCase(oldname));
            projectList.put(Utility.toLowerCase(newname), project);
            result = true;
        }
        else
            result = false;

        return result;
    }
    
public class ProjectNameComparetor implements Comparator<ProjectData>{
		
	public ProjectNameComparetor() {
				
	}
		
		@Override
		public int compare(ProjectData lhs, ProjectData rhs) {
			return lhs.getProjectName().compareToIgnoreCase(rhs.getProjectName());
		}

	}

public class ProjectLastOpenTimeComparetor implements Comparator<ProjectData>{
	
	public ProjectLastOpenTimeComparetor() {
			
	}

	@Override
	public int compare(ProjectData lhs, ProjectData rhs) {
		// Orders projects by last open time, ascending, using that value's own compareTo.
		return lhs.getProjectLastOpenTime().compareTo(rhs.getProjectLastOpenTime());
	}

}

}
