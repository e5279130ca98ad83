/*
 * Holds the user-experience test profiles in memory and moves them to and from profile files on
 * disk. The static list mTestProfiles is shared by every engine instance. Constructing an engine
 * reloads that list from the working directory, falls back to a default profile, and checks
 * whether a ping binary can be run. Each profile groups one connection config with per-type lists
 * of DNS, ping, trace, HTTP, FTP, video, audio, browsing and YouTube configs, built either from
 * defaults or from storage objects read by SerializationManager. Stored results are matched back
 * to configs by type and position, and adding a profile or deleting a config rewrites every
 * profile file through SerializeAll.
 */
package com.privotix.android.devoa.userexperience;

import android.net.wifi.WifiConfiguration;
import android.util.Base64;
import android.util.Log;

import com.privotix.android.devoa.DevoAndroidApplication;
import com.privotix.android.devoa.datastructure.ProjectData;
import com.privotix.android.devoa.datastructure.TaskResultData;
import com.privotix.android.devoa.serialization.SerializationManager;
import com.privotix.android.devoa.serialization.ux.UxTestConfigStorage;
import com.privotix.android.devoa.serialization.ux.UxTestProfileStorage;
import com.privotix.android.devoa.serialization.ux.UxTestResultArrayStorage;
import com.privotix.android.devoa.serialization.ux.UxTestResultStorage;
import com.privotix.android.devoa.util.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The config classes below are inner (non-static) classes, so code outside this class needs an
 * engine instance to create one, as in engine.new DnsTestConfig().
 */
public class UserExperienceEngine {
	/**
	 * Static, so it outlives any one engine. Each constructor, Deserialize or DeserializeTask call
	 * replaces it with a new list, so a caller still holding the old reference will not see the
	 * reloaded profiles.
	 */
	public static List< TestProfile > mTestProfiles = null;
	/**
	 * Set once by the constructor from IsPingAvailable and not refreshed afterwards.
	 */
	public boolean isPingAvailable = false;

	public UserExperienceEngine(){
		// Deserialize must run first because it replaces the shared list; a default added before
		// it would be thrown away.
		Deserialize();
		
		// Deserialize only creates a default when no .aup file is found. If files exist but every
		// one fails to load, the list is still empty here, and this check covers that case.
		if( ( mTestProfiles == null ) || ( mTestProfiles.size() < 1 ) ) {
			CreateDefaultProfile();
		}
		
		// Starts a short-lived ping process, so building an engine waits until that process closes
		// its output.
		isPingAvailable = IsPingAvailable();
	}

    /**
     * When a task is selected (mCurrentTaskId is not -1) and a project is open, profiles live in a
     * folder named after the task under the task root path. Otherwise they live in the general UX
     * directory. Root and name are joined with no separator, so the root must already end with
     * one: root "/data/proj/" and name "Run1" give "/data/proj/Run1/". Every branch ends the
     * result with "/".
     */
    public static String GetWorkingDir(){
        String sWorkingDir;
        if(UxTestProfileActivity.mCurrentTaskId != -1){
            ProjectData projectData = DevoAndroidApplication.GetProjectManager().getOpenedProject();
            if(projectData != null){
                TaskResultData taskData = projectData.GetTask(UxTestProfileActivity.mCurrentTaskId);
                sWorkingDir =  ( taskData.getTaskRootPath() + taskData.getTaskName() + "/" );
            } else{
                sWorkingDir =  ( Utility.getDevoUxDirectory().getPath() + "/" );
            }
        } else {
            sWorkingDir =  ( Utility.getDevoUxDirectory().getPath() + "/" );
        }

        return sWorkingDir;
    }
	
	/**
	 * Writes each profile to the working dir plus the profile name plus ".aup". The file name
	 * comes only from the profile name, so two profiles with the same name write one file and the
	 * later one in list order wins. The return value is always true, whatever the writes do.
	 */
	public static boolean SerializeAll( ){
		for( TestProfile profile : mTestProfiles ){
			String sProfileName = profile.mTestProfileName;
			SerializationManager.SerializeUxTestProfile( GetWorkingDir() + 
						sProfileName + ".aup", profile );
		}
		return true;
	}
	
	/**
	 * Adds the profile built by TestProfile(), named "Default Profile", and persists the whole
	 * list so the default reaches disk at once. mTestProfiles must already be non-null;
	 * Deserialize sets it before calling here.
	 */
	public void CreateDefaultProfile(){
		TestProfile newProfile = new TestProfile();
		mTestProfiles.add( newProfile );
		
		SerializeAll();
	}
	
	/**
	 * Loads one task folder given by sPath rather than the working dir. It takes at most one
	 * profile, from the first .aup file listFiles returns, and at most one result file, from the
	 * first .aur. listFiles gives no fixed order, so with several files the chosen one is not
	 * fixed. It returns true even when nothing is found, leaving an empty list, and false only
	 * when an exception escapes.
	 */
	public boolean DeserializeTask( String sPath ){
		boolean bSuccess = false;

		try{	
			Log.d( "OPEN TASK", sPath );
			// The shared list is replaced before anything loads, so after a failure the earlier
			// profiles are gone and the list is empty.
			mTestProfiles = new ArrayList< TestProfile >();
			TestProfile testProfile = null;
			
		 	File folderPath = new File( sPath );

	        if( folderPath != null ) {
	            // listFiles returns null when the path is not a readable directory; the null
	            // checks below cover that case.
	            File[] files = folderPath.listFiles( 
                                new FilenameFilter() {
                                    public boolean accept(File dir, String name) {
                                        return name.toLowerCase().endsWith(".aup");
                                    }
                                }
                            );

	        	if( (files != null) && (files.length > 0) ) {
	        		File file = files[0];
	        		UxTestProfileStorage testProfileStorageIn = SerializationManager.DeSerializeUxTestProfile( file.getPath() );
	        		
	        		testProfile = new TestProfile( testProfileStorageIn );
	        	}
	        	
	        	files = folderPath.listFiles( new FilenameFilter() {
	        	    public boolean accept(File dir, String name) {
	        	        return name.toLowerCase().endsWith(".aur");
	        	    }
	        	} );
	        	
	        	if( (files != null) && (files.length > 0) ) {
	        		File file = files[0];
	        		
	        		// Results are attached only when a profile was loaded, so a .aur file without
	        		// a .aup file is ignored.
	        		if( testProfile != null ) {
	        			UxTestResultArrayStorage testResultStorageIn = SerializationManager.DeSerializeUxTestResult( file.getPath() );
	        			
	        			// A null result storage is skipped, and the profile keeps its configs
	        			// without results.
	        			if( testResultStorageIn != null )
	        				testProfile.DeserializeResults( testResultStorageIn );
	        		}
	        	}
	        	
	        	if( testProfile != null ) {
	        		mTestProfiles.add( testProfile );
	        	}
	        }
			
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}

	/**
	 * Loads every .aup file in the working dir into a new list. Each file is parsed on its own; a
	 * file that throws is logged and skipped, so one bad file does not drop the others. If the
	 * folder lists no .aup files, a default profile is created and written there. Returns false
	 * only if something outside the per-file handler throws.
	 */
	public boolean Deserialize(){
		boolean bSuccess = false;

		try{	
			mTestProfiles = new ArrayList< TestProfile >();
			
		 	File folderPath = new File( GetWorkingDir() );

	        if( folderPath != null ) {
	        	File[] files = folderPath.listFiles( new FilenameFilter() {
	        	    public boolean accept(File dir, String name) {
	        	        return name.toLowerCase().endsWith(".aup");
	        	    }
	        	} );

	        	if( (files != null) && (files.length > 0) ) {
		        	for( File file : files ) {
		        		try {
		        		UxTestProfileStorage testProfileStorageIn = 
		        				SerializationManager.DeSerializeUxTestProfile( file.getPath() );
		        		
		        		TestProfile testProfile = new TestProfile( testProfileStorageIn );
		        		
		        		mTestProfiles.add( testProfile );
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        	}
	        	} else{
	        		// Goes through SerializeAll, so opening an empty folder leaves a "Default
	        		// Profile.aup" file in it.
	        		CreateDefaultProfile();
	        	}
	        }
			
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	/**
	 * Creates a profile with default tests under the given name and rewrites all profile files.
	 * The name is not checked for uniqueness, so a duplicate name shares one .aup file with the
	 * earlier profile.
	 */
	public void AddNewTestProfile( String sNameIn ) {
		TestProfile newProfile = new TestProfile( sNameIn );
		mTestProfiles.add( newProfile );
		
		SerializeAll();
	}
	
	/**
	 * Removes the profile from memory and deletes its .aup file in the current working dir. The
	 * path is built from the profile's current name, so it must still match the name the profile
	 * was last saved under. The other profiles are not rewritten.
	 */
	public void DeleteTestProfile( TestProfile testProfileIn ) {
		// TestProfile does not override equals, so only this exact instance matches.
		if( mTestProfiles.contains( testProfileIn ) ) {
			mTestProfiles.remove( testProfileIn );
		}

		String filePath = GetWorkingDir() + testProfileIn.mTestProfileName + ".aup";
		File file = new File( filePath );
		
		if( file != null ) {
			file.delete();
		}
	}
	
	/**
	 * Removes the config from the first profile whose list holds it. Lists are checked in a fixed
	 * order: DNS, ping, trace, HTTP, FTP, video, audio, browse, YouTube. All profile files are
	 * then rewritten. The connection config is not in any list, so it cannot be removed this way.
	 * If no list contains the config, nothing changes, but the files are still rewritten.
	 */
	public void DeleteTestConfig( UxTestConfig testConfigIn ) {
		boolean bFound = false;
		
		// Each branch's break leaves the for loop after the first removal, so later profiles are
		// not searched.
		for( int i = 0; i < mTestProfiles.size() && !bFound; i++ ) {
			TestProfile profile = mTestProfiles.get( i );
			
			if( profile.mDnsTestConfigs.contains( testConfigIn ) ) {
				profile.mDnsTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mPingTestConfigs.contains( testConfigIn ) ) {
				profile.mPingTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mTraceTestConfigs.contains( testConfigIn ) ) {
				profile.mTraceTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mHttpTestConfigs.contains( testConfigIn ) ) {
				profile.mHttpTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mFtpTestConfigs.contains( testConfigIn ) ) {
				profile.mFtpTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mVideoTestConfigs.contains( testConfigIn ) ) {
				profile.mVideoTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mAudioTestConfigs.contains( testConfigIn ) ) {
				profile.mAudioTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mBrowseTestConfigs.contains( testConfigIn ) ) {
				profile.mBrowseTestConfigs.remove( testConfigIn );
				break;
			} else if( profile.mYoutubeTestConfigs.contains( testConfigIn ) ) {
				profile.mYoutubeTestConfigs.remove( testConfigIn );
				break;
			}
		}
		
		SerializeAll();
	}

	/**
	 * The config constructors always set AUTO, whatever value is stored.
	 */
	public enum AudioQualityTypes {
		LARGE,
		MEDIUM,
		SMALL,
		AUTO
	}
	
	public enum VideoQualityTypes {
		LARGE,
		MEDIUM,
		SMALL,
		AUTO
	}

    /**
     * Configs loaded from storage are always set to WIFI.
     */
    public enum ConnectionTypes {
        ETHERNET,
        WIFI
    }

    /**
     * Not read from storage; configs keep SSID from SetDefault.
     */
    public enum WiFiConnectionTypes {
        SSID,
        AP
    }

	/**
	 * Each profile owns one connection config and one list per test type. Profiles built from
	 * storage start with empty lists that fill from the stored entries. Profiles built from
	 * defaults start with one config in the DNS, ping, HTTP, video, audio, browse and YouTube
	 * lists.
	 */
	public class TestProfile {
		public String mTestProfileName;
		/**
		 * Set to false by SetDefault; profiles loaded from storage keep the Java default, which is
		 * also false.
		 */
		public boolean mPendingSave;
        /**
         * Copied from storage; stays null for profiles made from defaults.
         */
        public String mCreateTime;
        public String mEnvironmentType;
        /**
         * Null when a stored profile has no "Connection" entry.
         */
        public ConnectionTestConfig mConnectionConfig;
		public List<DnsTestConfig> mDnsTestConfigs;
		public List<PingTestConfig> mPingTestConfigs;
		public List<TraceTestConfig> mTraceTestConfigs;
		public List<HttpTestConfig> mHttpTestConfigs;
		public List<FtpTestConfig> mFtpTestConfigs;
		public List<VideoTestConfig> mVideoTestConfigs;
		public List<AudioTestConfig> mAudioTestConfigs;
		public List<BrowseTestConfig> mBrowseTestConfigs;
		public List<YoutubeTestConfig> mYoutubeTestConfigs;

		/**
		 * Attaches stored results to this profile's configs. The first entry is kept for the
		 * connection result: it is used only when its type is "connection", and it is consumed
		 * either way, so any other type in first place is dropped. Each later entry is matched by
		 * type, ignoring case, and by position within that type, so the n-th "dns" result goes to
		 * the n-th DNS config. Results beyond the config count and unknown types are ignored.
		 * Example: entries [connection, dns, ping, dns] with two DNS configs give DNS config 0 the
		 * first dns result, DNS config 1 the second, and ping config 0 the ping result.
		 */
		public void DeserializeResults( UxTestResultArrayStorage testResultStorageIn ) {
			int iAudioCount = 0; int iBrowseCount = 0; int iDnsCount = 0; 
			int iFtpCount = 0; int iHttpCount = 0;	
			int iPingCount = 0; int iTraceCount = 0; int iVideoCount = 0;
			int iYoutubeCount = 0;
			// Flipped after the first entry, so only index 0 can set the connection result.
			boolean bFirst = true;

			for( UxTestResultStorage testResultIn : testResultStorageIn.TestResultList ) {
				if( bFirst ) {
					if( testResultIn.AndroidTestType.equalsIgnoreCase( "connection" ) ) {
						// Needs mConnectionConfig to be non-null.
						mConnectionConfig.testResult = new ConnectionTest.ConnectionTestResult( testResultIn );
					}
					
					bFirst = false;
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "audio" ) ) {
					// The bound check keeps the counter inside the list; results past the end are
					// skipped.
					if( iAudioCount < mAudioTestConfigs.size() ) {
						mAudioTestConfigs.get( iAudioCount++ ).testResult = new AudioTest.AudioTestResult( testResultIn );
					}
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "browse" ) ) {
					if( iBrowseCount < mBrowseTestConfigs.size() ) {
						mBrowseTestConfigs.get( iBrowseCount++ ).testResult = new BrowseTest.BrowseTestResult( testResultIn );
					}							
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "dns" ) ) {
					if( iDnsCount < mDnsTestConfigs.size() ) {
						mDnsTestConfigs.get( iDnsCount++ ).testResult = new DnsTest.DnsResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "ftp" ) ) {
					if( iFtpCount < mFtpTestConfigs.size() ) {
						mFtpTestConfigs.get( iFtpCount++ ).testResult = new FtpTest.FtpTestResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "http" ) ) {
					if( iHttpCount < mHttpTestConfigs.size() ) {
						mHttpTestConfigs.get( iHttpCount++ ).testResult = new HttpTest.HttpTestResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "ping" ) ) {
					if( iPingCount < mPingTestConfigs.size() ) {
						mPingTestConfigs.get( iPingCount++ ).testResult = new PingTest.PingTestResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "trace" ) ) {
					if( iTraceCount < mTraceTestConfigs.size() ) {
						mTraceTestConfigs.get( iTraceCount++ ).testResult = new TraceTest.TraceTestResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "video" ) ) {
					if( iVideoCount < mVideoTestConfigs.size() ) {
						mVideoTestConfigs.get( iVideoCount++ ).testResult = new VideoTest.VideoTestResult( testResultIn );
					}								
				} else if( testResultIn.AndroidTestType.equalsIgnoreCase( "youtube" ) ) {
					if( iYoutubeCount < mYoutubeTestConfigs.size() ) {
						mYoutubeTestConfigs.get( iYoutubeCount++ ).testResult = new YoutubeTest.YoutubeTestResult( testResultIn );
					}								
				}
			}
		}
		
		/**
		 * Gives every type list a new empty ArrayList. Both kinds of constructor reach it first,
		 * so the lists are never null afterwards and any earlier contents are discarded.
		 */
		private void InitArrays() {
			mDnsTestConfigs = new ArrayList<DnsTestConfig>();
			mPingTestConfigs = new ArrayList<PingTestConfig>();
			mTraceTestConfigs = new ArrayList<TraceTestConfig>();
			mHttpTestConfigs = new ArrayList<HttpTestConfig>();
			mFtpTestConfigs = new ArrayList<FtpTestConfig>();
			mVideoTestConfigs = new ArrayList<VideoTestConfig>();
			mAudioTestConfigs = new ArrayList<AudioTestConfig>();
			mBrowseTestConfigs = new ArrayList<BrowseTestConfig>();
			mYoutubeTestConfigs = new ArrayList<YoutubeTestConfig>();
		}
		
		/**
		 * Builds a profile from stored data. Type tags are compared with case, and they differ
		 * from the lowercase result tags, for example "Online_Audio" here and "audio" in
		 * DeserializeResults. Unknown tags are skipped. Each config constructor keeps its defaults
		 * for fields that fail to parse. For "Connection", a later entry replaces an earlier one.
		 */
		public TestProfile( UxTestProfileStorage testProfileStorageIn ) {
			InitArrays();
			
			mTestProfileName = testProfileStorageIn.ProfileName;
			mCreateTime  = testProfileStorageIn.CreateTime;
			mEnvironmentType = testProfileStorageIn.EnvironmentType;
			
			// Configs are appended in stored order, which DeserializeResults relies on when it
			// matches results by position.
			for( UxTestConfigStorage testConfigStorageIn : testProfileStorageIn.TestConfigList ) {
				if( testConfigStorageIn.TestType.equals( "Online_Audio" ) ) {
					AudioTestConfig audioConfig = new AudioTestConfig( testConfigStorageIn );
					
					mAudioTestConfigs.add( audioConfig );
				} else if( testConfigStorageIn.TestType.equals( "Online_Video" ) ) {
					VideoTestConfig videoConfig = new VideoTestConfig( testConfigStorageIn );
					
					mVideoTestConfigs.add( videoConfig );
				} else if( testConfigStorageIn.TestType.equals( "Web_Browsing" ) ) {
					BrowseTestConfig browseConfig = new BrowseTestConfig( testConfigStorageIn );
					
					mBrowseTestConfigs.add( browseConfig );
				} else if( testConfigStorageIn.TestType.equals( "Connection" ) ) {
					ConnectionTestConfig connectionConfig = new ConnectionTestConfig( testConfigStorageIn );
					
					mConnectionConfig = connectionConfig;
				} else if( testConfigStorageIn.TestType.equals( "DNS" ) ) {
					DnsTestConfig dnsConfig = new DnsTestConfig( testConfigStorageIn );
					
					mDnsTestConfigs.add( dnsConfig );
				} else if( testConfigStorageIn.TestType.equals( "FTP_Download" ) ) {
					FtpTestConfig ftpConfig = new FtpTestConfig( testConfigStorageIn );
					
					mFtpTestConfigs.add( ftpConfig );
				} else if( testConfigStorageIn.TestType.equals( "HTTP_Download" ) ) {
					HttpTestConfig httpConfig = new HttpTestConfig( testConfigStorageIn );	
					
					mHttpTestConfigs.add( httpConfig );
				} else if( testConfigStorageIn.TestType.equals( "Ping" ) ) {
					PingTestConfig pingConfig = new PingTestConfig( testConfigStorageIn );
					
					mPingTestConfigs.add( pingConfig );
				} else if( testConfigStorageIn.TestType.equals( "Trace" ) ) {
					TraceTestConfig traceConfig  = new TraceTestConfig( testConfigStorageIn );
					
					mTraceTestConfigs.add( traceConfig );
				} else if( testConfigStorageIn.TestType.equals( "Youtube" ) ) {
					YoutubeTestConfig youtubeTestConfig = new YoutubeTestConfig( testConfigStorageIn );
					
					mYoutubeTestConfigs.add( youtubeTestConfig );
				}
			}
		}
		
		/**
		 * SetDefault runs first, so the name set next replaces "Default Profile".
		 */
		public TestProfile( String sNameIn ) {
			SetDefault();
			
			mTestProfileName = sNameIn;
		}
		
		public TestProfile() {
			SetDefault();
		}
		
		/**
		 * Checks whether sNameIn can be used for testConfigCurrentIn without clashing with any
		 * other test in this profile, ignoring case. The config being edited is skipped by
		 * identity, so keeping a test's own name succeeds. A match on the connection name fails at
		 * once unless the connection itself is being edited. Example: with a ping test named "Ping
		 * 2", the call ("ping 2", some DNS config) gives false, while ("ping 2", that ping config)
		 * gives true. mConnectionConfig and every name must be non-null.
		 */
		public boolean IsTestNameUnique( String sNameIn, UxTestConfig testConfigCurrentIn ){
			boolean bSuccess = false;
			
			if( ( !mConnectionConfig.mConnectionName.equalsIgnoreCase( sNameIn ) ) || 
					( mConnectionConfig == testConfigCurrentIn ) ) {
				for( DnsTestConfig test : mDnsTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mDnsTestName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}

				for( PingTestConfig test : mPingTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mPingTestName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( TraceTestConfig test : mTraceTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mTraceTestName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( HttpTestConfig test : mHttpTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mHttpTestName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( FtpTestConfig test : mFtpTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mFtpTestName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( VideoTestConfig test : mVideoTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mVideoTestConfigName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( AudioTestConfig test : mAudioTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mAudioTestConfigName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( BrowseTestConfig test : mBrowseTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mBrowseTestConfigName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}
				
				for( YoutubeTestConfig test : mYoutubeTestConfigs ) {
					if( test != testConfigCurrentIn ) {
						if( test.mYoutubeTestConfigName.equalsIgnoreCase( sNameIn ) ) {
							return false;
						}
					}
				}

				return true;
			}
			
			// Reached only when the connection name clashes, so this returns false.
			return bSuccess;
		}
		
		/**
		 * Appends a default DNS config and adds the new list size to its name: with two DNS
		 * configs already present, the new one gets its default name plus " 3". Names are not
		 * checked with IsTestNameUnique here, and the profile is not saved.
		 */
		public void AddDnsTestConfig() {
			mDnsTestConfigs.add( 
					new DnsTestConfig() );
			DnsTestConfig newTest = mDnsTestConfigs.get( mDnsTestConfigs.size() - 1 );
			newTest.mDnsTestName += String.format( " %d", mDnsTestConfigs.size() );
		}
		
		/**
		 * Same pattern as AddDnsTestConfig: append a default ping config, then add the new count
		 * to its name.
		 */
		public void AddPingTestConfig() {
			mPingTestConfigs.add( 
					new PingTestConfig() );
			PingTestConfig newTest = mPingTestConfigs.get( mPingTestConfigs.size() - 1 );
			newTest.mPingTestName += String.format( " %d", mPingTestConfigs.size() );
		}
		
		public void AddTraceTestConfig() {
			mTraceTestConfigs.add( 
					new TraceTestConfig() );
			TraceTestConfig newTest = mTraceTestConfigs.get( mTraceTestConfigs.size() - 1 );
			newTest.mTraceTestName += String.format( " %d", mTraceTestConfigs.size() );
		}
		
		/**
		 * Same pattern for HTTP: the first added config on an empty list gets " 1".
		 */
		public void AddHttpTestConfig() {
			mHttpTestConfigs.add( 
					new HttpTestConfig() );
			HttpTestConfig newTest = mHttpTestConfigs.get( mHttpTestConfigs.size() - 1 );
			newTest.mHttpTestName += String.format( " %d", mHttpTestConfigs.size() );
		}
		
		public void AddFtpTestConfig() {
			mFtpTestConfigs.add( 
					new FtpTestConfig() );
			FtpTestConfig newTest = mFtpTestConfigs.get( mFtpTestConfigs.size() - 1 );
			newTest.mFtpTestName += String.format( " %d", mFtpTestConfigs.size() );			
		}

		/**
		 * Same count-suffix pattern for video configs.
		 */
		public void AddVideoTestConfig() {
			mVideoTestConfigs.add( 
					new VideoTestConfig() );
			VideoTestConfig newTest = mVideoTestConfigs.get( mVideoTestConfigs.size() - 1 );
			newTest.mVideoTestConfigName += String.format( " %d", mVideoTestConfigs.size() );			
		}
		
		public void AddAudioTestConfig() {
			mAudioTestConfigs.add( 
					new AudioTestConfig() );
			AudioTestConfig newTest = mAudioTestConfigs.get( mAudioTestConfigs.size() - 1 );
			newTest.mAudioTestConfigName += String.format( " %d", mAudioTestConfigs.size() );			
		}
		
		public void AddBrowseTestConfig() {
			mBrowseTestConfigs.add( 
					new BrowseTestConfig() );
			BrowseTestConfig newTest = mBrowseTestConfigs.get( mBrowseTestConfigs.size() - 1 );
			newTest.mBrowseTestConfigName += String.format( " %d", mBrowseTestConfigs.size() );			
		}

		public void AddYoutubeTestConfig() {
			mYoutubeTestConfigs.add( 
					new YoutubeTestConfig() );
			YoutubeTestConfig newTest = mYoutubeTestConfigs.get( mYoutubeTestConfigs.size() - 1 );
			newTest.mYoutubeTestConfigName += String.format( " %d", mYoutubeTestConfigs.size() );			
		}
		
		/**
		 * Resets the profile to defaults: new empty lists, the default name, a new connection
		 * config, and one default config each in the DNS, ping, HTTP, video, audio, browse and
		 * YouTube lists. mCreateTime and mEnvironmentType are left untouched.
		 */
		void SetDefault() {
			mPendingSave = false;
			InitArrays();
			
			mTestProfileName = "Default Profile";

			mConnectionConfig = new ConnectionTestConfig();
			
			DnsTestConfig dnsTest = new DnsTestConfig(); 
			mDnsTestConfigs.add( dnsTest );
			PingTestConfig pingTest = new PingTestConfig(); 
			mPingTestConfigs.add( pingTest );
			new TraceTestConfig(); 
			HttpTestConfig httpTest = new HttpTestConfig();
			mHttpTestConfigs.add( httpTest );
			new FtpTestConfig();
			VideoTestConfig videoTest = new VideoTestConfig();
			mVideoTestConfigs.add( videoTest );
			AudioTestConfig audioTest = new AudioTestConfig();
			mAudioTestConfigs.add( audioTest );
			BrowseTestConfig browseTest = new BrowseTestConfig();
			mBrowseTestConfigs.add( browseTest );
			YoutubeTestConfig youtubeTest = new YoutubeTestConfig();
			mYoutubeTestConfigs.add( youtubeTest );
		}
	}

    /**
     * Wi-Fi connection settings: network, access point, security type and key. Values loaded from
     * storage override the defaults.
     */
    public class ConnectionTestConfig extends UxTestConfig {
        /**
         * Timeout in seconds
         */
        public int timeOutSeconds;
        public String mConnectionName;
        public ConnectionTypes mConnectionType;
        public WiFiConnectionTypes mWiFiConnectionType;
        public String mSSID;
        public String mMacAddress;
        public String mSecurityType;
        /**
         * Holds the text returned by decrypt, or "" when the stored key is missing or empty.
         */
        public String key;
        public boolean mHotspotAuthReqd;
        /**
         * Created by SetDefault and shared by reference with any copy made by the copy
         * constructor.
         */
        public WifiConfiguration wifiConfig;

        /**
         * Leaves every field at its Java default (null, 0, false), because SetDefault is not
         * called.
         */
        public ConnectionTestConfig(UxTestResultStorage uxTestResultStorage){

        }
        public ConnectionTestConfig(){
            SetDefault();
        }

        /**
         * Field-by-field copy. wifiConfig is the same object as in configIn, so changes through
         * one config show in the other.
         */
        public ConnectionTestConfig( ConnectionTestConfig configIn ){
            mConnectionName = configIn.mConnectionName;
            mConnectionType = configIn.mConnectionType;
            mWiFiConnectionType = configIn.mWiFiConnectionType;
            mSSID = configIn.mSSID;
            mMacAddress = configIn.mMacAddress;
            mHotspotAuthReqd = configIn.mHotspotAuthReqd;
            mSecurityType = configIn.mSecurityType;
            key = configIn.key;
            timeOutSeconds = configIn.timeOutSeconds;
            wifiConfig = configIn.wifiConfig;
        }

        /**
         * SetDefault runs first, so when a value fails to parse, that field and all later ones
         * keep their defaults while earlier ones keep their stored values. Example: a non-numeric
         * "InHotSpot" throws after the name and type are set, so SSID and MAC stay null, the
         * security type and 15 second timeout keep their defaults, and key stays null.
         */
        public ConnectionTestConfig( UxTestConfigStorage configIn ) {
            SetDefault();

            try {
                mConnectionName = configIn.DisplayName;
                mConnectionType = ConnectionTypes.WIFI;
                // Only the value 1 means a hotspot login is required; any other integer gives
                // false.
                mHotspotAuthReqd = (Integer.parseInt(configIn.GetTestParamValue("InHotSpot")) == 1 ) ? true : false;
                mMacAddress = configIn.GetTestParamValue("APMac");
                mSSID = configIn.GetTestParamValue("SSID");
                mSecurityType = configIn.GetTestParamValue("SecurityType");
                timeOutSeconds = Integer.parseInt(configIn.GetTestParamValue("Timeout"));

                //encrypted key
                if (!(configIn.GetTestParamValue("Key") == null) && !configIn.GetTestParamValue("Key").isEmpty()) {
                    // Fetched again here; the key is decoded only when it is present and
                    // non-empty.
                    String encryptedKey = configIn.GetTestParamValue("Key");
                    key = decrypt(encryptedKey);
                } else {
                    key = "";
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        /**
         * Gets the text by decoding URL-safe Base64 and building a String from the bytes with the
         * platform default charset. Input that is not valid Base64 makes Base64.decode throw
         * IllegalArgumentException, which the caller's catch absorbs, leaving key null.
         */
        public String decrypt(String encryptedData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            byte[] decodedValue = Base64.decode(encryptedData, Base64.URL_SAFE);
            return new String(decodedValue);
        }

        /**
         * Defaults: Wi-Fi by SSID, no hotspot login, a 15 second timeout and a new
         * WifiConfiguration. SSID, MAC and key are left unset.
         */
        void SetDefault() {
            mConnectionName = "Connection";
            mConnectionType = ConnectionTypes.WIFI;
            mWiFiConnectionType = WiFiConnectionTypes.SSID;
            mHotspotAuthReqd = false;
            wifiConfig = new WifiConfiguration();
            mSecurityType = "WPA/WPA2 PSK";
            timeOutSeconds = 15;
        }

        List<String> GetAvailableSSIDs() {
            return null;
        }

        List<String> GetAvailableApMacs() {
            return null;
        }
    }

	/**
	 * Checks whether "ping" can be run by starting it with no arguments and scanning its merged
	 * output. A line containing "Usage:" sets true and a line containing "not found" sets false,
	 * so the last such line decides. Returns false if the process cannot be started or reading
	 * fails.
	 */
	public boolean IsPingAvailable() {
		boolean bSuccess = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;

    	Process process = null;
		try {
			// redirectErrorStream merges stderr into the input stream, so the usage text is seen
			// on either stream.
			process = new ProcessBuilder().command("ping").redirectErrorStream(true).start();
		} catch (IOException e1) {
			e1.printStackTrace();
			return bSuccess;
		}
		
        inputStream = process.getInputStream();
        // Taken only so it can be closed below; nothing is written to the process.
        outputStream = process.getOutputStream();
        // Read straight from the process: readLine waits for the rest of a line that ping writes
        // in pieces (for example "ping: " and then the message).
        LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream));

        try {
            String line;
            while ((line = lineNumberReader.readLine()) != null) {
                Log.d("IS PING HERE", line);
                // Empty lines are skipped and never change the result.
                if (!(line.equals(""))) {
                    if (!(line.indexOf("Usage:") == -1)) {
                        bSuccess = true;
                    } else if (!(line.indexOf("not found") == -1)) {
                        bSuccess = false;
                    }
                }
            }
		} catch (IOException ex) {
			ex.printStackTrace();
	        return false;
		}

        try {
            outputStream.close();
            inputStream.close();
        } catch (IOException ex) {
			ex.printStackTrace();
		}
        
        try {
    		// Ends the process in case it is still alive after its output closed.
    		process.destroy();
        } catch (Exception ex) {
			ex.printStackTrace();
        }

        return bSuccess;
    }


	/**
	 * DNS lookup settings. mDnsConfigTypeAuto is true when the stored "EditByUserDNS" flag is 0,
	 * and the server addresses default to "".
	 */
	public class DnsTestConfig extends UxTestConfig {
		public boolean mDnsConfigTypeAuto;
		public String mDnsTestName;
		public String mUrlToResolve;
		/**
		 * Milliseconds; the success rate is a percentage that toString prints with "%".
		 */
		public int mTimeoutMs;
		public int mSuccessRate;
		public String mPrimaryIpAddress;
		public String mSecondaryIpAddress;
		
		void SetDefault() {
			mDnsTestName = "DNS (Google)";
			mDnsConfigTypeAuto = true;
			
			mUrlToResolve = "www.google.com";
			mTimeoutMs = 100;
			mSuccessRate = 60;
			mPrimaryIpAddress = "";
			mSecondaryIpAddress = "";
		}
		
		public DnsTestConfig( DnsTestConfig dnsConfig ) {
			mDnsTestName = dnsConfig.mDnsTestName;
			mDnsConfigTypeAuto = dnsConfig.mDnsConfigTypeAuto;
			mUrlToResolve = dnsConfig.mUrlToResolve;
			mTimeoutMs = dnsConfig.mTimeoutMs;
			mSuccessRate = dnsConfig.mSuccessRate;
			mPrimaryIpAddress = dnsConfig.mPrimaryIpAddress;
			mSecondaryIpAddress = dnsConfig.mSecondaryIpAddress;
		}
		
		void UseManualDnsSettings() {
			
		}
		
		/**
		 * Reads name, mode, servers, success rate, timeout and host in that order. The first value
		 * that fails to parse leaves itself and every later field at its default. Example:
		 * "EditByUserDNS" of "0" gives auto mode and "1" gives manual.
		 */
		public DnsTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();
			
			try {
				mDnsTestName = configIn.DisplayName;
				// Two statements share this line: the mode flag, then the primary server address.
				mDnsConfigTypeAuto = (Integer.parseInt( configIn.GetTestParamValue( "EditByUserDNS" ) ) == 0 ) ? true : false;				mPrimaryIpAddress = configIn.GetTestParamValue( "dns1" );
				mSecondaryIpAddress = configIn.GetTestParamValue( "dns2" );
				mSuccessRate = Integer.parseInt( configIn.GetTestThresholdValue( "SuccessRate" ) );
				mTimeoutMs = Integer.parseInt( configIn.GetTestParamValue( "TimeOut" ) );
				mUrlToResolve = configIn.GetTestParamValue( "URL" );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public DnsTestConfig() {
			SetDefault();
		}
		
		/**
		 * Builds three labelled sections separated by blank lines; with defaults the timeout
		 * section reads "100ms". The test name and server addresses are not part of the text.
		 */
		@Override
		public String toString() {
			String sDnsString = "";
			
			sDnsString += "Host to resolve:\n";
            sDnsString += mUrlToResolve + "\n\n";

			sDnsString += "Success Rate Threshold:\n";
			sDnsString += Integer.toString( mSuccessRate ) + "%\n\n";

			sDnsString += "Timeout Threshold:\n";
			sDnsString += Integer.toString( mTimeoutMs ) + "ms\n\n";
			
			return sDnsString;
		}
	}
	
// Ping
	
	public class PingTestConfig extends UxTestConfig {
		public String mPingTestName;
		public String mHostToPing;
		/**
		 * Milliseconds, read from the stored "Timeout" param.
		 */
		public int mTimeoutMsecs;
		public int mSuccessRate;
		
		void SetDefault() {
			mPingTestName = "Ping (Google)";
			mHostToPing = "www.google.com";
			mTimeoutMsecs = 2000;
			mSuccessRate = 60;
		}
		
		public PingTestConfig( PingTestConfig pingTestConfig ) {
			mPingTestName = pingTestConfig.mPingTestName;
			mHostToPing = pingTestConfig.mHostToPing;
			mTimeoutMsecs = pingTestConfig.mTimeoutMsecs;
			mSuccessRate = pingTestConfig.mSuccessRate;

		}
		
		/**
		 * The host is read first, so a bad timeout keeps the stored host and name while timeout
		 * and success rate stay at 2000 ms and 60.
		 */
		public PingTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();
			
			try {
				mHostToPing = configIn.GetTestParamValue( "Domain" );
				mPingTestName = configIn.DisplayName;
				mTimeoutMsecs = Integer.parseInt( configIn.GetTestParamValue( "Timeout" ) );
				mSuccessRate = Integer.parseInt( configIn.GetTestThresholdValue( "SuccessRate" ) );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public PingTestConfig() {
			SetDefault();
		}
		
		/**
		 * Shows only the host and success rate; the timeout is left out.
		 */
		@Override
		public String toString() {
			String sPingString = "";
			
			sPingString += "Host to ping:\n";
            sPingString += mHostToPing + "\n\n";

			sPingString += "Success Rate Threshold:\n";
			sPingString += Integer.toString( mSuccessRate ) + "%\n\n";
			
			return sPingString;
		}
	}
	
// Trace

	public class TraceTestConfig extends UxTestConfig {
		public String mTraceTestName;
		public String mHostToTrace;
		/**
		 * Seconds, read from the stored "Timeout" param.
		 */
		public int mTimeoutSecs;
		
		void SetDefault() {
			mTraceTestName = "Trace (Google)";
			mHostToTrace = "www.google.com";
			mTimeoutSecs = 60;
		}
		
		public TraceTestConfig( TraceTestConfig traceTestConfig ) {
			mTraceTestName = traceTestConfig.mTraceTestName;
			mHostToTrace = traceTestConfig.mHostToTrace;
			mTimeoutSecs = traceTestConfig.mTimeoutSecs;
		}
		
		/**
		 * The name is read last, so if the timeout does not parse the stored host is kept but the
		 * name stays at its default.
		 */
		public TraceTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();
			
			try {
				mHostToTrace = configIn.GetTestParamValue( "HostName" );
				mTimeoutSecs = Integer.parseInt( configIn.GetTestParamValue( "Timeout" ) );
				mTraceTestName = configIn.DisplayName;
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public TraceTestConfig() {
			SetDefault();
		}
		
		@Override
		public String toString() {
			String sTraceString = "";
			
			sTraceString += "Host to trace:\n";
            sTraceString += mHostToTrace + "\n\n";

			return sTraceString;
		}
	}
	
// HTTP

	public class HttpTestConfig extends UxTestConfig {
		public String mHttpTestName;
		/**
		 * URL to download from.
		 */
		public String mUrl;
		/**
		 * Maximum size to download (in megabytes).
		 */
		public int mMaxSizeMB;
		/**
		 * Maximum time limit (in seconds) before attempts to download are timed out.
		 */
		public int mMaxTimeSecs;
		/**
		 * Timeout time in seconds.
		 */
		public int mTimeoutSecs;
		/**
		 * Percentage that toString prints with "%".
		 */
		public int mSuccessRate;
		/**
		 * Average throughput threshold (in Mbps).
		 */
		public float mAvgThroughputMbps;
		
		/**
		 * Defaults: 50 MB, 30 s max time, 10 s timeout, 0.1 Mbps and 60 percent.
		 */
		void SetDefault() {
			mHttpTestName = "HTTP Download";
			mUrl = "https://www.wi-fi.org/system/files/Wi-Fi_CERTIFIED_ac_infographic_20130619.pdf";
			mMaxSizeMB = 50;
			mMaxTimeSecs = 30;
			mAvgThroughputMbps = .1f;
			mTimeoutSecs = 10;
			mSuccessRate = 60;
		}
		
		public HttpTestConfig( HttpTestConfig httpTestConfig ) {
			mHttpTestName = httpTestConfig.mHttpTestName;
			mUrl = httpTestConfig.mUrl;
			mMaxSizeMB = httpTestConfig.mMaxSizeMB;
			mMaxTimeSecs = httpTestConfig.mMaxTimeSecs;
			mAvgThroughputMbps = httpTestConfig.mAvgThroughputMbps;
			mTimeoutSecs = httpTestConfig.mTimeoutSecs;
			mSuccessRate = httpTestConfig.mSuccessRate;
		}
		
		/**
		 * Throughput is parsed first, so a bad throughput value leaves every field at its default,
		 * name and URL included.
		 */
		public HttpTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();
			
			try {
				mAvgThroughputMbps = Float.parseFloat( configIn.GetTestThresholdValue( "DownloadAvgThroughput" ) );
				mHttpTestName = configIn.DisplayName;
				mMaxSizeMB = Integer.parseInt( configIn.GetTestParamValue( "MaxSize" ) );
				mMaxTimeSecs = Integer.parseInt( configIn.GetTestParamValue( "MaxTime" ) );
				mTimeoutSecs = Integer.parseInt( configIn.GetTestParamValue( "Timeout" ) );
				mUrl = configIn.GetTestParamValue( "URL" );
				mSuccessRate = Integer.parseInt( configIn.GetTestThresholdValue( "SuccessRate" ) );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public HttpTestConfig() {
			SetDefault();
		}
		
		@Override
		public String toString() {
			String sHttpString = "";
			
			sHttpString += "URL:\n";
			sHttpString += mUrl + "\n\n";
			
			// %.2f rounds to two decimals, so the default 0.1 prints as "0.10 Mbps". String.format
			// uses the default locale, so the decimal mark can change with the device locale.
			sHttpString += String.format( "Throughput Threshold:\n%.2f Mbps\n\n", mAvgThroughputMbps );
			sHttpString += "Success Rate Threshold:\n";
			sHttpString += Integer.toString( mSuccessRate ) + "%\n\n";

			return sHttpString;
		}
	}
	
// FTP

	public class FtpTestConfig extends UxTestConfig {
		public String mFtpTestName;
		/**
		 * URL to download from.
		 */
		public String  mUrl;
		/**
		 * True when the stored "UseAnonymous" value is 1; defaults to true.
		 */
		public boolean useAnonymous;
		/**
		 * Optional username used for FTP download.
		 */
		public String  userName;
		/**
		 * Maximum size to download (in megabytes).
		 */
		public int mMaxSizeMB;
		/**
		 * Maximum time limit (in seconds) before attempts to download are timed out.
		 */
		public int mMaxTimeSecs;
		/**
		 * Timeout time in seconds.
		 */
		public int mTimeoutSecs;
		public int mSuccessRate;
		/**
		 * Average throughput threshold (in Mbps).
		 */
		public float mAvgThroughputMbps;
		
		/**
		 * Defaults: anonymous login with an empty user name, 50 MB, 30 s max time, 20 s timeout,
		 * 0.1 Mbps and 60 percent.
		 */
		void SetDefault() {
			mFtpTestName = "FTP Download";
			mUrl = "ftp://";
            mUrl = "ftp://ftp.cc.gatech.edu/pub/comm/TALC.zip";
            useAnonymous = true;
            userName = "";
			mMaxSizeMB = 50;
			mMaxTimeSecs = 30;
			mAvgThroughputMbps = .1f;
			mTimeoutSecs = 20;
			mSuccessRate = 60;
		}
		
		public FtpTestConfig( FtpTestConfig ftpTestConfig ) {
			mFtpTestName = ftpTestConfig.mFtpTestName;
			mUrl = ftpTestConfig.mUrl;
            useAnonymous = ftpTestConfig.useAnonymous;
            userName = ftpTestConfig.userName;
			mMaxSizeMB = ftpTestConfig.mMaxSizeMB;
			mMaxTimeSecs = ftpTestConfig.mMaxTimeSecs;
			mAvgThroughputMbps = ftpTestConfig.mAvgThroughputMbps;
			mTimeoutSecs = ftpTestConfig.mTimeoutSecs;
			mSuccessRate = ftpTestConfig.mSuccessRate;
		}
		
		/**
		 * The username is read last, so it is stored only when every earlier value parses.
		 */
		public FtpTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();

			try {
				mAvgThroughputMbps = Float.parseFloat( configIn.GetTestThresholdValue( "DownloadAvgThroughput" ) );
				mFtpTestName = configIn.DisplayName;
				mMaxSizeMB = Integer.parseInt( configIn.GetTestParamValue( "MaxSize" ) );
				mMaxTimeSecs = Integer.parseInt( configIn.GetTestParamValue( "MaxTime" ) );
				mSuccessRate = Integer.parseInt( configIn.GetTestThresholdValue( "SuccessRate" ) );
				mTimeoutSecs = Integer.parseInt( configIn.GetTestParamValue( "Timeout" ) );
				mUrl = configIn.GetTestParamValue( "URL" );
				useAnonymous = (Integer.parseInt( configIn.GetTestParamValue( "UseAnonymous" ) ) == 1 ) ? true : false;
				userName = configIn.GetTestParamValue( "Username" );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public FtpTestConfig() {
			SetDefault();
		}
		
		@Override
		public String toString() {
			String sFtpString = "";
			
			sFtpString += "URL:\n";
			sFtpString += mUrl + "\n\n";
			
			sFtpString += String.format( "Throughput Threshold:\n%.2f Mbps\n\n", mAvgThroughputMbps );
			
			sFtpString += "Success Rate Threshold:\n";
			sFtpString += Integer.toString( mSuccessRate ) + "%\n\n";
			
			return sFtpString;
		}
	}
	
//Video

	public class VideoTestConfig extends UxTestConfig {
		public String mVideoTestConfigName;
		/**
		 * URL to embedded video.
		 */
		public String mUrl;
		/**
		 * Seconds, read from the stored "TimeOut" param.
		 */
		public int mMaxDurationSecs;
		public VideoQualityTypes mQuality;
		/**
		 * Allowable number of freeze instances during playback.
		 */
		public int mFreezeRate;
		/**
		 * Allowable startup time for player to begin playing.
		 */
		public float mStartupTime;
		/**
		 * Allowable number of interruptions during playback.
		 */
		public int mInterruptions;
		
		/**
		 * Defaults: 30 s duration, AUTO quality, freeze rate 10, 6 s startup time and 2
		 * interruptions.
		 */
		void SetDefault() {
			mVideoTestConfigName = "Online Video";
			mUrl = "https://ia601008.us.archive.org/30/items/2001ASpaceOdysseyTrailer/2001ASpaceOdysseyTrailer.mp4";
			mMaxDurationSecs = 30;
			mQuality = VideoQualityTypes.AUTO;
			mFreezeRate = 10;
			mStartupTime = 6.0f;
			mInterruptions = 2;
		}
		
		/**
		 * Stored "BufferRatio" fills mFreezeRate and "TimeOut" fills mMaxDurationSecs, and quality
		 * is always AUTO. Startup time is parsed as a float, so "6.5" is accepted where the
		 * integer fields would throw.
		 */
		public VideoTestConfig( UxTestConfigStorage configIn ){
			SetDefault();
			
			try {
				mVideoTestConfigName = configIn.DisplayName;
				mFreezeRate = Integer.parseInt( configIn.GetTestThresholdValue( "BufferRatio" ) );
				mInterruptions = Integer.parseInt( configIn.GetTestThresholdValue( "Interruptions" ) );
				mMaxDurationSecs = Integer.parseInt( configIn.GetTestParamValue( "TimeOut" ) );
				mQuality = VideoQualityTypes.AUTO;
				mStartupTime = Float.parseFloat( configIn.GetTestThresholdValue( "StartupTime" ) );
				mUrl = configIn.GetTestParamValue( "URLToEmbeddedVideo" );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public VideoTestConfig() {
			SetDefault();
		}
			
		/**
		 * Copies only the fields listed; anything held by the UxTestConfig base, such as
		 * testResult, is not assigned here.
		 */
		public VideoTestConfig( VideoTestConfig videoTestConfig ) {
			mVideoTestConfigName = videoTestConfig.mVideoTestConfigName;
			mUrl = videoTestConfig.mUrl;
			mMaxDurationSecs = videoTestConfig.mMaxDurationSecs;
			mQuality = videoTestConfig.mQuality;
			mFreezeRate = videoTestConfig.mFreezeRate;
			mStartupTime = videoTestConfig.mStartupTime;
			mInterruptions = videoTestConfig.mInterruptions;
		}
		
		/**
		 * Shows only the URL; the thresholds are not part of the text.
		 */
		@Override
		public String toString() {
			String sVideoString = "";
			
			sVideoString += "URL:\n";
			sVideoString += mUrl + "\n\n";
			
			return sVideoString;
		}
	}
	
	/**
	 * Audio playback settings, parsed like VideoTestConfig except that the URL comes from
	 * "URLToEmbeddedAudio".
	 */
	public class AudioTestConfig extends UxTestConfig {
		public String mAudioTestConfigName;
		/**
		 * URL to embedded audio.
		 */
		public String mUrl;
		public int mMaxDurationSecs;
		public AudioQualityTypes mQuality;
		/**
		 * Allowable number of freeze instances during playback.
		 */
		public int mFreezeRate;
		/**
		 * Allowable startup time for player to begin playing.
		 */
		public float mStartupTime;
		/**
		 * Allowable number of interruptions during playback.
		 */
		public int mInterruptions;
		
		void SetDefault() {
			mAudioTestConfigName = "Online Audio";
			mUrl = "https://ia600200.us.archive.org/1/items/testmp3testfile/mpthreetest.mp3";
			mMaxDurationSecs = 30;
			mQuality = AudioQualityTypes.AUTO;
			mFreezeRate = 10;
			mStartupTime = 6.0f;
			mInterruptions = 2;
		}
		
		public AudioTestConfig( AudioTestConfig audioTestConfig ) {
			mAudioTestConfigName = audioTestConfig.mAudioTestConfigName;
			mUrl = audioTestConfig.mUrl;
			mMaxDurationSecs = audioTestConfig.mMaxDurationSecs;
			mQuality = audioTestConfig.mQuality;
			mFreezeRate = audioTestConfig.mFreezeRate;
			mStartupTime = audioTestConfig.mStartupTime;
			mInterruptions = audioTestConfig.mInterruptions;
		}
		
		public AudioTestConfig( UxTestConfigStorage configIn ){
			SetDefault();
			
			try {
				mAudioTestConfigName = configIn.DisplayName;
				mFreezeRate = Integer.parseInt( configIn.GetTestThresholdValue( "BufferRatio" ) );
				mInterruptions = Integer.parseInt( configIn.GetTestThresholdValue( "Interruptions" ) );
				mMaxDurationSecs = Integer.parseInt( configIn.GetTestParamValue( "TimeOut" ) );
				mQuality = AudioQualityTypes.AUTO;
				mStartupTime = Float.parseFloat( configIn.GetTestThresholdValue( "StartupTime" ) );
				mUrl = configIn.GetTestParamValue( "URLToEmbeddedAudio" );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public AudioTestConfig() {
			SetDefault();
		}
			
		@Override
		public String toString() {
			String sAudioString = "";
			
			sAudioString += "URL:\n";
			sAudioString += mUrl + "\n\n";
			
			return sAudioString;
		}
	}
	
// YouTube

	public class YoutubeTestConfig extends UxTestConfig {
		public String mYoutubeTestConfigName;
		/**
		 * Youtube URL.
		 */
		public String mUrl;
		/**
		 * Seconds, read from the stored "TimeOut" param.
		 */
		public int mMaxDurationSecs;
		/**
		 * Maximum quality that is permissible.
		 */
		public VideoQualityTypes mQuality;
		/**
		 * Allowable number of freeze instances during playback.
		 */
		public int mFreezeRate;
		/**
		 * Allowable startup time for player to begin playing.
		 */
		public float mStartupTime;
		/**
		 * Allowable number of interruptions during playback.
		 */
		public int mInterruptions;
		
		void SetDefault() {
			mYoutubeTestConfigName = "YouTube (Acme)";
			mUrl = "https://youtu.be/gXA5-uFhKu8";
			mMaxDurationSecs = 30;
			mQuality = VideoQualityTypes.AUTO;
			mFreezeRate = 10;
			mStartupTime = 6.0f;
			mInterruptions = 2;
		}
		
		/**
		 * Reads the URL from "URLToEmbeddedVideo", the same key VideoTestConfig uses.
		 */
		public YoutubeTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();

			try {
				mYoutubeTestConfigName = configIn.DisplayName;
				mFreezeRate = Integer.parseInt( configIn.GetTestThresholdValue( "BufferRatio" ) );
				mInterruptions = Integer.parseInt( configIn.GetTestThresholdValue( "Interruptions" ) );
				mMaxDurationSecs = Integer.parseInt( configIn.GetTestParamValue( "TimeOut" ) );
				mQuality = VideoQualityTypes.AUTO;
				mStartupTime = Float.parseFloat( configIn.GetTestThresholdValue( "StartupTime" ) );
				mUrl = configIn.GetTestParamValue( "URLToEmbeddedVideo" );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public YoutubeTestConfig() {
			SetDefault();
		}
			
		public YoutubeTestConfig( YoutubeTestConfig youtubeTestConfig ) {
			mYoutubeTestConfigName = youtubeTestConfig.mYoutubeTestConfigName;
			mUrl = youtubeTestConfig.mUrl;
			mMaxDurationSecs = youtubeTestConfig.mMaxDurationSecs;
			mQuality = youtubeTestConfig.mQuality;
			mFreezeRate = youtubeTestConfig.mFreezeRate;
			mStartupTime = youtubeTestConfig.mStartupTime;
			mInterruptions = youtubeTestConfig.mInterruptions;
		}
		
		@Override
		public String toString() {
			String sYoutubeString = "";
			
			sYoutubeString += "URL:\n";
			sYoutubeString += mUrl + "\n\n";
			
			return sYoutubeString;
		}
	}
	
// Browse
	
	public class BrowseTestConfig extends UxTestConfig {
		public String mBrowseTestConfigName;
		/**
		 * URL to access webpage from.
		 */
		public String mUrl;
		/**
		 * Seconds; toString prints it as the time threshold.
		 */
		public int mMaxTimeSecs;
		public int mSuccessRate;
		
		void SetDefault() {
			mBrowseTestConfigName = "Web Browsing";
			mUrl = "http://www.acme.example/ ";
			mMaxTimeSecs = 10;
			mSuccessRate = 60;
		}
		
		public BrowseTestConfig( BrowseTestConfig browseTestConfig ) {
			mBrowseTestConfigName = browseTestConfig.mBrowseTestConfigName;
			mUrl = browseTestConfig.mUrl;
			mMaxTimeSecs = browseTestConfig.mMaxTimeSecs;
			mSuccessRate = browseTestConfig.mSuccessRate;
		}
		
		/**
		 * Reads name, max time, URL and success rate in that order, so a bad "MaxTime" keeps the
		 * stored name but leaves URL and success rate at their defaults.
		 */
		public BrowseTestConfig( UxTestConfigStorage configIn ) {
			SetDefault();
			
			try {
				mBrowseTestConfigName = configIn.DisplayName;
				mMaxTimeSecs = Integer.parseInt( configIn.GetTestParamValue( "MaxTime" ) );
				mUrl = configIn.GetTestParamValue( "URLToWebsite" );
				mSuccessRate = Integer.parseInt( configIn.GetTestThresholdValue( "SuccessRate" ) );
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		public BrowseTestConfig() {
			SetDefault();
		}
			
		/**
		 * Three sections; with defaults the last reads "Time Threshold (Max):" followed by "10
		 * Seconds".
		 */
		@Override
		public String toString() {
			String sBrowseString = "";
			
			sBrowseString += "URL:\n";
			sBrowseString += mUrl + "\n\n";
			
			sBrowseString += "Success Rate Threshold:\n";
			sBrowseString += Integer.toString( mSuccessRate ) + "%\n\n";
			
			sBrowseString += String.format("Time Threshold (Max):\n%d Seconds\n\n", mMaxTimeSecs);
			
			return sBrowseString;
		}
	}
}
