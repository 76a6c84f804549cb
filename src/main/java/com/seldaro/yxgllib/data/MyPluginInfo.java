/*
 * Tracks one plugin family's download and install state: a status code from 0 to 4, a
 * progress/total pair, a downloading group id and a plugin type. PluginComparator orders lists of
 * these by status.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import java.util.Comparator;

public class MyPluginInfo {
	static public final int STATUS_UNDOWALOADED = 0;
	static public final int STATUS_DOWALOADING = 1;
	static public final int STATUS_DOWALOADED = 2;
	static public final int STATUS_DOWALOAD_FAIL = 3;
	static public final int STATUS_INSTALLED = 4;
	
	private CSProto.FamilyStruct mFamily;
	//取值不超过上面定义的范围
	private int mStatus;
	
	private long mProgress = 0L;
	/**
	 * Total starts at 1, so the percent is 0 and not a division by zero before any progress is
	 * set.
	 */
	private long mTotal = 1L;
	private int mDownloadingGroupId = 0;
	
	private CSProto.ePluginType mPluginType;
	
	public MyPluginInfo(CSProto.FamilyStruct family, int status) {
		super();
		this.mFamily = family;
		this.mStatus = status;
	}
	
	/**
	 * Copies status, progress, total and group id; the family reference is shared and the plugin
	 * type is left null.
	 */
	static public MyPluginInfo clone(MyPluginInfo src){
		MyPluginInfo ret = new MyPluginInfo(src.getFamily(), src.getStatus());
		ret.mProgress = src.mProgress;
		ret.mTotal = src.mTotal;
		ret.mDownloadingGroupId = src.mDownloadingGroupId;
		return ret;
	}
	
	public CSProto.FamilyStruct getFamily() {
		return mFamily;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		// Values outside 0..4 are ignored and the previous status is kept.
		if (mStatus >= STATUS_UNDOWALOADED && mStatus <= STATUS_INSTALLED) {
			this.mStatus = mStatus;
		}
	}

	public int getDownloadingGroupId() {
		return mDownloadingGroupId;
	}

	public void setDownloadingGroupId(int mGroupId) {
		this.mDownloadingGroupId = mGroupId;
	}

	public void setDownloadProgress(long progress, long total){
		// Rejected pairs keep the old values, e.g. (50, 40) or a total of 0, which keeps the total
		// positive.
		if ((progress >= 0L) && (total > 0L) && (total >= progress)) {
			mProgress = progress;
			mTotal = total;
		}
	}
	
	public int getDownloadProgressInPercent(){
		// Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 / 2048 =
		// 25.
		int ret = (int)(mProgress * 100L / mTotal);
		return ret;
	}
	
	public void setPluginType(CSProto.ePluginType type){
		mPluginType = type;
	}
	
	public CSProto.ePluginType getPluginType(){
		return mPluginType;
	}

	static public class PluginComparator implements Comparator<MyPluginInfo> {

		@Override
		public int compare(MyPluginInfo lhs, MyPluginInfo rhs) {
			// Sorts by status, highest first, so installed (4) comes before downloaded (2) and
			// undownloaded (0).
			return rhs.mStatus - lhs.mStatus;
		}
	}
}
