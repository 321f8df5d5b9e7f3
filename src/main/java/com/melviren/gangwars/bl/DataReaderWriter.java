/*
 * Saves and restores the game's state objects as app-private files, one file per kind of data: a
 * SyncInfo, a GangInfo, lists of properties, weapons and jobs, and a HackingSoftwareInfo. Each
 * writer serializes its data through an ObjectOutputStream, mostly wrapped in a DES/CBC
 * SealedObject. Each matching reader loads the last object in the file, unseals it and returns it.
 * A reader must use the same file name, key and IV handling as its writer. Readers never throw:
 * any failure is printed and yields a freshly built default object or an empty list.
 */
package com.melviren.gangwars.bl;

import android.content.Context;

import com.melviren.gangwars.preferences.Constants;
import com.melviren.roleplayinggame.bo.GangInfo;
import com.melviren.roleplayinggame.bo.HackingSoftwareInfo;
import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.bo.PropertyInfo;
import com.melviren.roleplayinggame.bo.SyncInfo;
import com.melviren.roleplayinggame.bo.WeaponInfo;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every method is static and uses the Context only to open files under fixed names, so no state is
 * shared between calls apart from the files themselves.
 */
public class DataReaderWriter {
	
	/**
	 * Encrypts syncData with DES/CBC under Constants.KEY and a fixed IV, then stores the sealed
	 * object in DataFile.dat, returning true only if the file write completes.
	 */
	public static boolean writeDeltaInFile (Context context,SyncInfo syncData){
		
		boolean status = false;
		FileOutputStream oStream=null;
		// The IV comes from Constants.SALT, so readDataFromFile can rebuild the same IV when it
		// decrypts.
		IvParameterSpec iv = new IvParameterSpec(Constants.SALT);
		SealedObject sealedObj = null;
		Cipher cipher;  
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY,iv);  
		    cipher.doFinal();  
		    // SealedObject serializes syncData and encrypts it here, at construction, so later
		    // changes to syncData do not reach the file.
		    sealedObj = new SealedObject(syncData, cipher);  
		}catch (NoSuchAlgorithmException e1) {  
		}catch(Exception e){  
		    e.printStackTrace();
		}
		
		
		// If sealing failed, sealedObj is still null and a null reference is written; the readers
		// treat a null read as the end of data and return their default.
		try{
			// MODE_PRIVATE replaces any existing file, so each call overwrites the previous
			// snapshot rather than appending.
			oStream = context.openFileOutput("DataFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			// Reached only after the write, flush and close all succeed; any IOException leaves
			// status false.
			status = true;
				
		}catch(IOException iError){
			status = false;
		}finally{
			// Closes the raw stream even when the ObjectOutputStream could not be created.
			try{
				if(oStream!=null)
					oStream.close();
			}catch (IOException iError) {
		
			}
		}
		return status;		
		
	}
	
	
	/**
	 * Returns the decrypted SyncInfo from DataFile.dat, or a new empty SyncInfo if the file is
	 * missing, empty or cannot be decrypted.
	 */
	public static SyncInfo readDataFromFile (Context context){
		SyncInfo syncData = new SyncInfo();
		FileInputStream iStream=null;
		ObjectInputStream iStream1 =null;
		// last non-null object read from the file
		Object temp=null;
		IvParameterSpec iv = new IvParameterSpec(Constants.SALT);
		try{
			
			iStream= context.openFileInput("DataFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			// Keeps the last non-null object read; a null read or any exception ends the loop.
			for(;;){
				try{
					Object read = iStream1.readObject();
					if(read!=null)
						temp = read;
					else{
						break;
					}
					// Stops once the stream reports no more bytes buffered, so a file with one
					// object ends after a single pass.
					if(iStream1.available()<=0){
						break;
					}	
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1!=null)
				try {
					iStream1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(iStream!=null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// With no file, openFileInput throws, the outer catch runs and temp stays null; se is then
		// null, getAlgorithm throws a NullPointerException caught below, and the default SyncInfo
		// is returned.
		SealedObject se = (SealedObject)temp;
		
		
		try {
			se.getAlgorithm();  

		    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    // Decrypts with the same key and IV as writeDeltaInFile; a different key, IV or
		    // corrupted bytes throw, and the catch leaves the default value in place.
		    cipher.init(Cipher.DECRYPT_MODE, Constants.KEY,iv);  
		    syncData = (SyncInfo)se.getObject(cipher);
		} catch (NoSuchAlgorithmException e) {  
		    e.printStackTrace();
		}catch (Exception e) {  
		    e.printStackTrace();
		}
		
		
		
		return syncData;	
		
	}
	/**
	 * @PURPOSE : TO WRITE GANGINFO OBJECT TO A FILE
	 * @param context
	 * @param syncData
	 * @return
	 */
	public static boolean writeStatsInFile (Context context, GangInfo syncData) {
		
		boolean status = false;
		FileOutputStream oStream=null;
		IvParameterSpec iv = new IvParameterSpec(Constants.SALT);
		SealedObject sealedObj = null;
		Cipher cipher;
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
			cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY);  
			sealedObj = new SealedObject(syncData, cipher);
		}catch (NoSuchAlgorithmException e1) {  
		    
		}catch(Exception e){
			
		}
		try{
			oStream = context.openFileOutput("GangInfoFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			// The GangInfo itself is written, not sealedObj, so GangInfoFile.dat holds a plain
			// serialized object that readStatsFromFile casts directly.
			oos.writeObject(syncData);
			oos.flush();
			oos.close();
			oStream.close();
			status = true;
				
		}catch(IOException iError){
			iError.printStackTrace();
		}
		return status;
	}
	/**
	 * @PURPOSE : TO READ GANGINFO OBJECT FROM A FILE
	 * @param context
	 * @return
	 */
	public static GangInfo readStatsFromFile(Context context) {
		
		// Returned as is when the file cannot be opened or holds no GangInfo.
		GangInfo syncData = new GangInfo();
		FileInputStream iStream = null;
		ObjectInputStream iStream1 = null;
		Object temp;
		try{
			iStream = context.openFileInput("GangInfoFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			// With no available() check, this loop reads until an EOFException, keeping the last
			// GangInfo found; an object of another type throws ClassCastException, which ends the
			// loop with the earlier value kept.
			for(;;){
				try{					
					temp = iStream1.readObject();
					if(temp != null)
						syncData = (GangInfo) temp;
					else{
						break;
					}					
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1 != null)
				try {
					iStream1.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			if(iStream != null)
				try {
					iStream.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
		}
		return syncData;
		
	}
	
/**
 * The list is cast to Serializable; if its implementation is not serializable, the cast throws,
 * the catch prints it and a null is written.
 */
public static boolean writePropertyListInFile (Context context,List<PropertyInfo> propertList){
		
		boolean status = false;
		FileOutputStream oStream=null;
		
		SealedObject sealedObj = null;
		Cipher cipher;  
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    // No IV is passed, so the cipher picks its own; SealedObject stores the cipher
		    // parameters, including that IV, with the encrypted bytes.
		    cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY);  
		    cipher.doFinal();  
		    sealedObj = new SealedObject((Serializable) propertList, cipher);  
		}catch (NoSuchAlgorithmException e1) {  
		}catch(Exception e){  
		    e.printStackTrace();
		}
		
		
		try{
			// The file name must match the one used by readPropertyListFromFile.
			oStream = context.openFileOutput("PropertyFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			oStream.close();
			status = true;
				
		}catch(IOException iError){
			iError.printStackTrace();
		}
		return status;		
		
	}
	
	
	/**
	 * Returns the stored property list, or an empty ArrayList when the file is missing or cannot
	 * be unsealed.
	 */
	public static List<PropertyInfo> readPropertyListFromFile (Context context){
		
		List<PropertyInfo> propertList = new ArrayList<PropertyInfo>();
		FileInputStream iStream=null;
		
		ObjectInputStream iStream1 =null;
		
		Object temp=null;
		
		try{
			
			iStream= context.openFileInput("PropertyFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			for(;;){
				try{
					Object read = iStream1.readObject();
					if(read!=null)
						temp = read;
					else{
						break;
					}
					if(iStream1.available()<=0){
						break;
					}	
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1!=null)
				try {
					iStream1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(iStream!=null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		SealedObject se = (SealedObject)temp;
		try {
			se.getAlgorithm();  

		    // getObject(Key) rebuilds the cipher from the algorithm and parameters stored in the
		    // sealed object, which is how the IV chosen at write time is recovered without passing
		    // it.
		    propertList = (List<PropertyInfo>)se.getObject(Constants.KEY);
		} catch (NoSuchAlgorithmException e) {  
		    e.printStackTrace();
		}catch (Exception e) {  
		    e.printStackTrace();
		}
		
		
		
		return propertList;	
		
	}
	
	/**
	 * Uses the same sealing scheme as writePropertyListInFile, without a fixed IV, but stores the
	 * result in WeaponFile.dat.
	 */
	public static boolean writeWeaponsListInFile (Context context,List<WeaponInfo> weaponList){
		
		boolean status = false;
		FileOutputStream oStream=null;
		
		SealedObject sealedObj = null;
		Cipher cipher;  
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY);  
		    cipher.doFinal();  
		    sealedObj = new SealedObject((Serializable) weaponList, cipher);  
		}catch (NoSuchAlgorithmException e1) {  
		}catch(Exception e){  
		    e.printStackTrace();
		}
		
		
		try{
			oStream = context.openFileOutput("WeaponFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			oStream.close();
			status = true;
				
		}catch(IOException iError){
			iError.printStackTrace();
		}
		return status;		
		
	}
	
	
	/**
	 * Reads WeaponFile.dat the same way as the property reader and falls back to an empty list on
	 * any failure.
	 */
	public static List<WeaponInfo> readWeaponsListFromFile (Context context){
		
		List<WeaponInfo> weaponList = new ArrayList<WeaponInfo>();
		FileInputStream iStream=null;
		
		ObjectInputStream iStream1 =null;
		
		Object temp=null;
		
		try{
			
			iStream= context.openFileInput("WeaponFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			for(;;){
				try{
					Object read = iStream1.readObject();
					if(read!=null)
						temp = read;
					else{
						break;
					}
					if(iStream1.available()<=0){
						break;
					}	
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1!=null)
				try {
					iStream1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(iStream!=null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		SealedObject se = (SealedObject)temp;
		try {
			se.getAlgorithm();  

		    // The unchecked cast trusts that WeaponFile.dat holds a list; element types are not
		    // checked until the caller uses them.
		    weaponList = (List<WeaponInfo>)se.getObject(Constants.KEY);
		} catch (NoSuchAlgorithmException e) {  
		    e.printStackTrace();
		}catch (Exception e) {  
		    e.printStackTrace();
		}
		
		return weaponList;	
		
	}
	
	/**
	 * Seals the job list with the key alone and writes it to JobFileFile.dat, returning true once
	 * the streams close without error.
	 */
	public static boolean writeJobsListInFile (Context context,List<JobInfo> jobsList){
		
		boolean status = false;
		FileOutputStream oStream=null;
		
		SealedObject sealedObj = null;
		Cipher cipher;  
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY);  
		    cipher.doFinal();  
		    sealedObj = new SealedObject((Serializable) jobsList, cipher);  
		}catch (NoSuchAlgorithmException e1) {  
		}catch(Exception e){  
		    e.printStackTrace();
		}
		
		
		try{
			// readJobsListFromFile opens this exact name, so the two must change together.
			oStream = context.openFileOutput("JobFileFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			oStream.close();
			status = true;
				
		}catch(IOException iError){
			iError.printStackTrace();
		}
		return status;		
		
	}
	
	
	/**
	 * Returns the job list from JobFileFile.dat, or an empty ArrayList if it is missing or
	 * unreadable.
	 */
	public static List<JobInfo> readJobsListFromFile (Context context){
		
		List<JobInfo> jobsList = new ArrayList<JobInfo>();
		FileInputStream iStream=null;
		
		ObjectInputStream iStream1 =null;
		
		Object temp=null;
		
		try{
			
			iStream= context.openFileInput("JobFileFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			for(;;){
				try{
					Object read = iStream1.readObject();
					if(read!=null)
						temp = read;
					else{
						break;
					}
					if(iStream1.available()<=0){
						break;
					}	
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1!=null)
				try {
					iStream1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(iStream!=null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		SealedObject se = (SealedObject)temp;
		try {
			se.getAlgorithm();  

		    // The key alone is enough, as in the property reader, because the IV travels inside
		    // the sealed object.
		    jobsList = (List<JobInfo>)se.getObject(Constants.KEY);
		} catch (NoSuchAlgorithmException e) {  
		    e.printStackTrace();
		}catch (Exception e) {  
		    e.printStackTrace();
		}
		
		
		
		return jobsList;	
		
	}

	/**
	 * Follows the writeDeltaInFile pattern, with the fixed IV from Constants.SALT and a finally
	 * block that closes the file stream, but targets DokaSwFile.dat.
	 */
	public static boolean writeHackingSwInFile(Context context,
			HackingSoftwareInfo hackingSoftwareInfo) {
		
		boolean status = false;
		FileOutputStream oStream=null;
		IvParameterSpec iv = new IvParameterSpec(Constants.SALT);
		SealedObject sealedObj = null;
		Cipher cipher;  
		try {  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    cipher.init(Cipher.ENCRYPT_MODE, Constants.KEY,iv);  
		    cipher.doFinal();  
		    sealedObj = new SealedObject(hackingSoftwareInfo, cipher);  
		}catch (NoSuchAlgorithmException e1) {  
		}catch(Exception e){  
		    e.printStackTrace();
		}
		
		
		try{
			// readHackingSwFromFile must open this same name.
			oStream = context.openFileOutput("DokaSwFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos= new ObjectOutputStream(oStream);
			oos.writeObject(sealedObj);
			oos.flush();
			oos.close();
			status = true;
				
		}catch(IOException iError){
			status = false;
		}finally{
			try{
				if(oStream!=null)
					oStream.close();
			}catch (IOException iError) {
		
			}
		}
		return status;	
	}

	/**
	 * Returns the decrypted HackingSoftwareInfo, or a newly built one if anything fails.
	 */
	public static HackingSoftwareInfo readHackingSwFromFile(Context context) {
		
		HackingSoftwareInfo hackingSwData = new HackingSoftwareInfo();
		FileInputStream iStream=null;
		ObjectInputStream iStream1 =null;
		// last non-null object read from the file
		Object temp=null;
		IvParameterSpec iv = new IvParameterSpec(Constants.SALT);
		try{
			
			iStream= context.openFileInput("DokaSwFile.dat");
			iStream1 = new ObjectInputStream(iStream);
			
			for(;;){
				try{
					Object read = iStream1.readObject();
					if(read!=null)
						temp = read;
					else{
						break;
					}
					// Ends after the first non-null object once no bytes remain, matching the
					// single object the writer stores.
					if(iStream1.available()<=0){
						break;
					}	
				}
				catch(NullPointerException n){
					n.printStackTrace();
					break;
				}
				catch(EOFException e){
					e.printStackTrace();
					break;
				}
				catch(FileNotFoundException fError){
					fError.printStackTrace();
					break;
				}catch (Exception e) {
					e.printStackTrace();
					break;
					
				}
			}
					
		}catch (Exception e) {	
			e.printStackTrace();
			
		}finally{
			if(iStream1!=null)
				try {
					iStream1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(iStream!=null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// A null temp makes getObject throw a NullPointerException, which the general catch
		// absorbs, so the default object is returned.
		SealedObject se = (SealedObject)temp;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		    // The decrypting cipher must use the fixed IV because the writer set it explicitly
		    // rather than letting the cipher choose one.
		    cipher.init(Cipher.DECRYPT_MODE, Constants.KEY,iv);  
		    hackingSwData = (HackingSoftwareInfo)se.getObject(cipher);
		} catch (NoSuchAlgorithmException e) {  
		    e.printStackTrace();
		}catch (Exception e) {  
		    e.printStackTrace();
		}
		// Never null: either the unsealed object or the default built at the start.
		return hackingSwData;	
	}

}
