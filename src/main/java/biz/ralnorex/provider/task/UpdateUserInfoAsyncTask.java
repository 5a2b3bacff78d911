/*
 * Sends the user's profile values and service and area lists to the server in the background,
 * returning the server call's boolean. Values not given to a constructor stay 0, and lists not
 * given are empty.
 */
package biz.ralnorex.provider.task;

import android.content.Context;
import android.os.AsyncTask;

import biz.ralnorex.provider.GetDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserInfoAsyncTask extends AsyncTask<String, Void, Boolean>
{
	private Context context;
	/**
	 * Zero is the value sent for any field that no constructor sets.
	 */
	private int birthYear = 0;
	private int birthMonth = 0;
	private int gender = 0;
	private int areaId = 0;
	/**
	 * Never null when built by the one-argument or four-int constructors.
	 */
	private List<Integer> usingService;
	private List<Integer> interestService;
	private List<Integer> interestArea;

	@Override
	protected Boolean doInBackground(String... params) {
		// Reads the fields as they are when the task runs, including any later changes to lists
		// held by reference.
		return GetDataFromServer.updateUserInfo(this.context, this.birthYear, this.birthMonth, this.gender, this.areaId,
				this.usingService, this.interestService, this.interestArea);
	}

	/**
	 * Sends all numeric fields as 0 and all three lists empty.
	 */
	public UpdateUserInfoAsyncTask(Context context)
	{
		super();
		this.context = context;
		this.usingService = new ArrayList<Integer>();
		this.interestService = new ArrayList<Integer>();
		this.interestArea = new ArrayList<Integer>();
	}

	/**
	 * The caller's lists are stored by reference and may be null here.
	 */
	public UpdateUserInfoAsyncTask(Context context, int birthYear, int birthMonth, int gender, int areaId,
			List<Integer> usingService, List<Integer> interestService, List<Integer> interestArea)
	{
		super();
		this.context = context;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
		this.gender = gender;
		this.areaId = areaId;
		this.usingService = usingService;
		this.interestService = interestService;
		this.interestArea = interestArea;
	}

	/**
	 * The argument order is gender, areaId, birthYear, birthMonth, not the order of the
	 * eight-argument constructor. Swapped ints still compile.
	 */
	public UpdateUserInfoAsyncTask(Context context, int gender, int areaId, int birthYear, int birthMonth)
	{
		super();
		this.context = context;
		this.gender = gender;
		this.areaId = areaId;
		this.birthYear = birthYear;
		this.birthMonth = birthMonth;
		this.usingService = new ArrayList<Integer>();
		this.interestService = new ArrayList<Integer>();
		this.interestArea = new ArrayList<Integer>();
	}

}
