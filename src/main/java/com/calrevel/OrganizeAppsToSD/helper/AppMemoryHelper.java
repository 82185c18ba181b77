/*
 * Reports free and total space on external storage and on the internal data partition, in two
 * forms. The String methods turn bytes into a number with two decimals and a GB, MB or KB unit
 * from resources. The Progress methods return whole numbers for a progress bar. External figures
 * are read only while canUseExternalMemory reports a mounted card; otherwise the starting value of
 * -1 runs through the formatting. Each call reads StatFs afresh, and the only state kept is the
 * Context used for unit strings.
 */
package com.calrevel.OrganizeAppsToSD.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.calrevel.OrganizeAppsToSD.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AppMemoryHelper {
	
	/**
	 * Used only to look up the unit strings.
	 */
	private Context c;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AppMemoryHelper(Context context){
		c = context;
	}

	/**
	 * 外部ストレージが使用できるかどうかのチェック
	 * @return boolean値
	 */
	public boolean canUseExternalMemory(){
		// Only the MEDIA_MOUNTED state counts, so a card that is mounted read-only, or absent,
		// gives false.
		boolean isExternalStorageWritable =  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		return isExternalStorageWritable;
	}
	
	/**
	 * マウントされている外部ストレージのパスを取得
	 * @return status：マウントされている外部ストレージのパス（存在しない場合はstatus＝null）
	 */
	public File getExternalMemoryMoutedPath(){
		// Stays null unless a card is mounted; callers check for null before building a StatFs.
		File status = null;
		if(canUseExternalMemory()){
			status = Environment.getExternalStorageDirectory();
		}
		return status;
	}
	
	/**
	 * 外部ストレージの有効サイズを取得 
	 * 
	 * @return 単位付きフォーマットを返す（存在しない場合は-1を元にした値）
	 */
	public String getExternalMemoryAvailableSize(){
		//初期化
		float getExternalMemorySize = -1;
		String exmem_unit = "";
		
		if (canUseExternalMemory()){
			File exmemPath = getExternalMemoryMoutedPath();
			if(exmemPath != null){
				StatFs memStatFs = new StatFs(exmemPath.getPath());
				//a small cluster size
				float blockSize = memStatFs.getBlockSize();
				//the number of available blocks
				float availBlocks = memStatFs.getAvailableBlocks();
				// Free bytes are the block size times the count of available blocks, computed in
				// float.
				getExternalMemorySize = blockSize * availBlocks;
			}
		}
		
		// フォーマット
		float formatExternalMemorySize;
		BigDecimal bd;
		// Each threshold of 1 picks the largest unit whose value is at least one. Example:
		// 3758096384 free bytes / 1024 / 1024 / 1024 = 3.5, giving "3.50" followed by the GB
		// string. A value under 1024 gets no unit; the -1 used when no card is mounted prints as
		// "-1.00".
		if(getExternalMemorySize/1024/1024/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024/1024/1024;
			exmem_unit = c.getString(R.string.app_size_gb);
		}
		else if(getExternalMemorySize/1024/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024/1024;
			exmem_unit = c.getString(R.string.app_size_mb);
		}
		else if(getExternalMemorySize/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024;
			exmem_unit = c.getString(R.string.app_size_kb);
		}
		else{
			formatExternalMemorySize = getExternalMemorySize;
		}
		
		bd = new BigDecimal(formatExternalMemorySize);
		bd.setScale(1, RoundingMode.HALF_UP);
		// new BigDecimal(float) holds the float's exact binary value, and the scale of 2 with
		// HALF_UP rounds it to the two printed decimals.
		String getExternalMemoryAvailableSize = String.valueOf(bd.setScale(2, RoundingMode.HALF_UP)) + exmem_unit; 
		
		return getExternalMemoryAvailableSize;
	}
	
	/**
	 * 外部ストレージの総サイズを取得 
	 * 
	 * @return 単位付きフォーマットを返す（存在しない場合は-1を元にした値）
	 */
	public String getExternalMemoryTotalSize(){
		//初期化
		float getExternalMemorySize = -1;
		String exmem_unit = "";
		
		if (canUseExternalMemory()){
			File exmemPath = getExternalMemoryMoutedPath();
			if(exmemPath != null){
				StatFs memStatFs = new StatFs(exmemPath.getPath());
				//a small cluster size
				float blockSize = memStatFs.getBlockSize();
				//the total number
				float totalBlocks = memStatFs.getBlockCount();
				getExternalMemorySize = blockSize * totalBlocks;
			}
		}
		
		// フォーマット
		float formatExternalMemorySize;
		BigDecimal bd;
		// Same unit choice and rounding as getExternalMemoryAvailableSize, applied to the total
		// block count. Example: 8589934592 bytes gives "8.00" with the GB string.
		if(getExternalMemorySize/1024/1024/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024/1024/1024;
			exmem_unit = c.getString(R.string.app_size_gb);
		}
		else if(getExternalMemorySize/1024/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024/1024;
			exmem_unit = c.getString(R.string.app_size_mb);
		}
		else if(getExternalMemorySize/1024 >= 1){
			formatExternalMemorySize = getExternalMemorySize/1024;
			exmem_unit = c.getString(R.string.app_size_kb);
		}
		else{
			formatExternalMemorySize = getExternalMemorySize;
		}
		
		bd = new BigDecimal(formatExternalMemorySize);
		bd.setScale(1, RoundingMode.HALF_UP);
		String getExternalMemoryTotalSize = String.valueOf(bd.setScale(2, RoundingMode.HALF_UP)) + exmem_unit; 
		
		return getExternalMemoryTotalSize;
	}

	/**
	 * 内部ストレージの有効サイズを取得 
	 * 
	 * @return getInternalMemorySize：フォーマット済みである
	 */
	public String getInternalMemoryAvailableSize(){
		//初期化
		float getInternalMemorySize = -1;
		String inmem_unit = "";
		
		//get the internal memory
		File inmemPath = Environment.getDataDirectory();
		// The data partition is read directly, with no mount check like the one for the card.
		if(inmemPath != null){
			StatFs memStatFs = new StatFs(inmemPath.getPath());
			//a small cluster size
			float blockSize = memStatFs.getBlockSize();
			//the number of available blocks
			float availBlocks = memStatFs.getAvailableBlocks();
			getInternalMemorySize = blockSize * availBlocks;
			}		
		
		// フォーマット
		float formatInternalMemorySize;
		BigDecimal bd;
		// Example: 536870912 free bytes give 0.5 GB, which is under 1, so the MB branch applies
		// and the result is "512.00" with the MB string.
		if(getInternalMemorySize/1024/1024/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024/1024/1024;
			inmem_unit = c.getString(R.string.app_size_gb);
		}
		else if(getInternalMemorySize/1024/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024/1024;
			inmem_unit = c.getString(R.string.app_size_mb);
		}
		else if(getInternalMemorySize/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024;
			inmem_unit = c.getString(R.string.app_size_kb);
		}
		else{
			formatInternalMemorySize = getInternalMemorySize;
		}
		
		bd = new BigDecimal(formatInternalMemorySize);
		bd.setScale(1, RoundingMode.HALF_UP);
		String getInternalMemoryAvailableSize = String.valueOf(bd.setScale(2, RoundingMode.HALF_UP)) + inmem_unit; 
		
		return getInternalMemoryAvailableSize;
	}
	
	/**
	 * 内部ストレージの総サイズを取得 
	 * 
	 * @return getInternalMemorySize：フォーマット済みである
	 */
	public String getInternalMemoryTotalSize(){
		//初期化
		float getInternalMemorySize = -1;
		String inmem_unit = "";
		
		//get the internal memory
		File inmemPath = Environment.getDataDirectory();
		if(inmemPath != null){
			StatFs memStatFs = new StatFs(inmemPath.getPath());
			//a small cluster size
			float blockSize = memStatFs.getBlockSize();
			//the total number
			float totalBlocks = memStatFs.getBlockCount();
			getInternalMemorySize = blockSize * totalBlocks;
			}		
		
		// フォーマット
		float formatInternalMemorySize;
		BigDecimal bd;
		// Same thresholds and rounding as the available-size method, so the two strings for this
		// partition can be shown side by side.
		if(getInternalMemorySize/1024/1024/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024/1024/1024;
			inmem_unit = c.getString(R.string.app_size_gb);
		}
		else if(getInternalMemorySize/1024/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024/1024;
			inmem_unit = c.getString(R.string.app_size_mb);
		}
		else if(getInternalMemorySize/1024 >= 1){
			formatInternalMemorySize = getInternalMemorySize/1024;
			inmem_unit = c.getString(R.string.app_size_kb);
		}
		else{
			formatInternalMemorySize = getInternalMemorySize;
		}
		
		bd = new BigDecimal(formatInternalMemorySize);
		bd.setScale(1, RoundingMode.HALF_UP);
		String getInternalMemoryTotalSize = String.valueOf(bd.setScale(2, RoundingMode.HALF_UP)) + inmem_unit; 
		
		return getInternalMemoryTotalSize;
	}
	
	/**
	 * 内部ストレージの有効サイズを取得
	 * 単位はGB、MB、KBのいずれかである
	 * 
	 * @return MAXからMinまでの間の数値を返す
	 */
	public int getInternalMemoryAvailableProgress() {
		long getInternalMemorySize = -1;
		// The total picks the unit, so that free and total share it on the bar.
		long totalSize = -1;
		File inmemPath = Environment.getDataDirectory();
		
		if(inmemPath != null){
			StatFs memStatFs = new StatFs(inmemPath.getPath());
			//a small cluster size
			long blockSize = memStatFs.getBlockSize();
			//the number of available blocks
			int availBlocks = memStatFs.getAvailableBlocks();
			// blockSize is a long, so the products here are computed in long.
			getInternalMemorySize = blockSize * availBlocks;
			totalSize = blockSize * memStatFs.getBlockCount();
			}
		
		//MAXからMinまでの間の数値を返す
		if(totalSize/1024/1024/1024 >= 2){
			// Integer division picks the unit from the total, with a threshold of 2. Example: a
			// total of 1610612736 bytes / 1024^3 = 1, which is under 2, so MB is used, and 600 MB
			// of free space returns 600. A total of at least 2 GB switches to whole GB.
			getInternalMemorySize = getInternalMemorySize/1024/1024/1024;
		}
		else if(totalSize/1024/1024 >= 2){
			getInternalMemorySize = getInternalMemorySize/1024/1024;
		}
		else if(totalSize/1024 >= 2){
			getInternalMemorySize = getInternalMemorySize/1024;
		}
		// When the total is under 2 KB no division happens and plain bytes are returned.
		return (int) getInternalMemorySize;
	}

	/**
	 * 内部ストレージの総サイズを取得
	 * 単位はGB、MB、KBのいずれかである
	 * 
	 * @return MAXからMinまでの間の数値を返す
	 */
	public int getInternalMemoryTotalProgress() {
		long getInternalMemorySize = -1;
		File inmemPath = Environment.getDataDirectory();
		
		if(inmemPath != null){
			StatFs memStatFs = new StatFs(inmemPath.getPath());
			//a small cluster size
			long blockSize = memStatFs.getBlockSize();
			//the total number
			int totalBlocks = memStatFs.getBlockCount();
			getInternalMemorySize = blockSize * totalBlocks;
			}
		
		//MAXからMinまでの間の数値を返す
		if(getInternalMemorySize/1024/1024/1024 >= 2){
			getInternalMemorySize = getInternalMemorySize/1024/1024/1024;
		}
		else if(getInternalMemorySize/1024/1024 >= 2){
			getInternalMemorySize = getInternalMemorySize/1024/1024;
		}
		else if(getInternalMemorySize/1024 >= 2){
			getInternalMemorySize = getInternalMemorySize/1024;
		}
		return (int) getInternalMemorySize;
	}
	
	/**
	 * 外部ストレージの有効サイズを取得
	 * 
	 * @return getExternalMemorySize：存在しない場合は-1、数値を返す
	 */
	public int getExternalMemoryAvailableProgress(){
		//初期化
		long getExternalMemorySize = -1;
		// The total picks the unit, so that free and total share it on the bar.
		long totalSize = -1;
		// Without a mounted card both values stay -1. -1 / 1024 is 0 in long division, so no
		// branch below runs and -1 is returned.
		if(canUseExternalMemory()){
			File exmemPath = getExternalMemoryMoutedPath();
			if(exmemPath != null){
				StatFs memStatFs = new StatFs(exmemPath.getPath());
				//a small cluster size
				long blockSize = memStatFs.getBlockSize();
				//the number of available blocks
				int availBlocks = memStatFs.getAvailableBlocks();
				getExternalMemorySize = blockSize * availBlocks;
				totalSize = blockSize * memStatFs.getBlockCount();
			}
		}
		
		//MAXからMinまでの間の数値を返す
		if(totalSize/1024/1024/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024/1024/1024;
		}
		else if(totalSize/1024/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024/1024;
		}
		else if(totalSize/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024;
		}
		return (int) getExternalMemorySize;
	}
	
	/**
	 * 外部ストレージの総サイズを取得
	 * 
	 * @return getExternalMemorySize：存在しない場合は-1、数値を返す
	 */
	public int getExternalMemoryTotalProgress(){
		//初期化
		long getExternalMemorySize = -1;
		// As with the free-space method, no mounted card means every branch below is skipped and
		// -1 is returned.
		if(canUseExternalMemory()){
			File exmemPath = getExternalMemoryMoutedPath();
			if(exmemPath != null){
				StatFs memStatFs = new StatFs(exmemPath.getPath());
				//a small cluster size
				long blockSize = memStatFs.getBlockSize();
				//the total number
				int totalBlocks = memStatFs.getBlockCount();
				getExternalMemorySize = blockSize * totalBlocks;
			}
		}
		
		//MAXからMinまでの間の数値を返す
		if(getExternalMemorySize/1024/1024/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024/1024/1024;
		}
		else if(getExternalMemorySize/1024/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024/1024;
		}
		else if(getExternalMemorySize/1024 >= 2){
			getExternalMemorySize = getExternalMemorySize/1024;
		}
		return (int) getExternalMemorySize;
	}
}
