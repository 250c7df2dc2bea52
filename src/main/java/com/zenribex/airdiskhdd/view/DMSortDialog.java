/*
 * Lets the user pick one of six file sort orders: name, size or time, each ascending or
 * descending, shown as six selectable images in three rows. On construction the stored sort value
 * is read through SPUtils and the matching image is marked selected. Each tap clears all six
 * images and selects only the tapped one. When the right button is clicked, the selection is
 * written back under one of two keys chosen by isOnlyTimeSort, an analytics event is logged, and
 * only then does the caller's listener run. Builder collects the row visibility, title, buttons
 * and key choice for the second constructor.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.dmsdk.model.DMFileSort;
import com.umeng.analytics.MobclickAgent;

public class DMSortDialog extends UDiskBaseDialog implements View.OnClickListener
{

	private ImageView cb_name_aesc;
	private ImageView cb_name_desc;
	private ImageView cb_size_aesc;
	private ImageView cb_size_desc;
	private ImageView cb_time_aesc;
	private ImageView cb_time_desc;

	private RelativeLayout layout_date;
	private RelativeLayout layout_name;
	private RelativeLayout layout_size;

	boolean showTypeItem = true;

	/**
	 * Row visibility flags: a false flag hides that row with GONE. The Context constructor never
	 * changes these defaults, so all three rows show.
	 */
	boolean showSizeItem = true;
	boolean showDateItem = true;
	boolean showNameItem = true;
	/**
	 * When true, the sort value is read and saved under DMFILE_TIME_SORT_KEY, otherwise under
	 * DMFILE_SORT_KEY, so the two selections are stored independently.
	 */
	boolean isOnlyTimeSort = false;
	private Context mContext;

	private int mType;

	private int mOrder;

	public DMSortDialog(Context context, int type)
	{
		super(context);
		mContext=context;
		// initViews is called after initView with the sort layout, since it finds the sort views
		// through getCustomView.
		super.initView(type, R.layout.dialog_sort);
		setCancelable(true);
		initViews();
	}

	public DMSortDialog(final Builder builder)
	{
		super(builder.context);
		mContext=builder.context;
		// The flags are copied before initViews runs because it reads them to set row visibility
		// and to pick the preference key. Field initializers have already run by this point, so
		// these assignments override the defaults.
		this.showDateItem = builder.showDateItem;
		this.showSizeItem = builder.showSizeItem;
		this.showNameItem = builder.showNameItem;
		this.mType = builder.type;
		this.isOnlyTimeSort = builder.isOnlyTimeSort;
		super.initView(builder.type, R.layout.dialog_sort);
		setCancelable(true);
		initViews();
		setTitleContent(builder.title);
		// Without a label, no left button is set here. A label with a null listener gives a button
		// whose click calls nothing from the Builder.
		if (builder.leftBtnString != null)
		{
			super.setLeftBtn(builder.leftBtnString, new OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (builder.leftBtnListenter != null)
					{
						builder.leftBtnListenter.onClick(dialog, which);
					}
				}
			});
		}
		if (builder.rightBtnString != null)
		{
			super.setRightBtn(builder.rightBtnString, new OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Saving first means the caller's listener can already read the new value
					// through SPUtils.
					saveCurrentSort();
					if (builder.rightBtnListenter != null)
					{
						builder.rightBtnListenter.onClick(dialog, which);
					}
				}
			});
		}
	}

	/**
	 * Routes every image tap to onClick and hides each row whose flag is false. It then loads the
	 * stored selection, which needs the six images found above.
	 */
	private void initViews()
	{
		View rootView=getCustomView();
		cb_name_aesc = (ImageView) rootView.findViewById(R.id.cb_name_aesc);
		cb_name_desc = (ImageView) rootView.findViewById(R.id.cb_name_desc);
		cb_size_aesc = (ImageView) rootView.findViewById(R.id.cb_size_aesc);
		cb_size_desc = (ImageView) rootView.findViewById(R.id.cb_size_desc);
		cb_time_aesc = (ImageView) rootView.findViewById(R.id.cb_time_aesc);
		cb_time_desc = (ImageView) rootView.findViewById(R.id.cb_time_desc);
		cb_name_aesc.setOnClickListener(this);
		cb_name_desc.setOnClickListener(this);
		cb_size_aesc.setOnClickListener(this);
		cb_size_desc.setOnClickListener(this);
		cb_time_aesc.setOnClickListener(this);
		cb_time_desc.setOnClickListener(this);
		layout_date = (RelativeLayout)rootView.findViewById(R.id.layout_time);
		layout_name = (RelativeLayout)rootView.findViewById(R.id.layout_name);
		layout_size = (RelativeLayout)rootView.findViewById(R.id.layout_size);
		layout_date.setVisibility(showDateItem ? View.VISIBLE : View.GONE);
		layout_name.setVisibility(showNameItem ? View.VISIBLE : View.GONE);
		layout_size.setVisibility(showSizeItem ? View.VISIBLE : View.GONE);
		getCurrentSortInfo();
	}

	@Override
	public void setLeftBtn(CharSequence text, final DialogInterface.OnClickListener listener)
	{
		super.setLeftBtn(text, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The listener is invoked directly, so it must not be null.
				listener.onClick(dialog, which);
			}
		});
	}

	@Override
	public void setRightBtn(CharSequence text, final DialogInterface.OnClickListener listener)
	{
		super.setRightBtn(text, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Same save-then-notify order as the Builder path; here too the listener must not
				// be null.
				saveCurrentSort();
				listener.onClick(dialog, which);
			}
		});
	}

	private void getCurrentSortInfo()
	{
		// The value defaults to SORT_TYPE_TIME_DESC when the key is absent. All six images are
		// cleared before one is selected, so a stored value matching no case leaves none selected.
		int soreValue = 0;
		if (isOnlyTimeSort)
		{
			soreValue = SPUtils.get(getContext(), "DMFILE_TIME_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
		}else
		{
			soreValue = SPUtils.get(getContext(), "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
		}

		cb_name_aesc.setSelected(false);
		cb_name_desc.setSelected(false);
		cb_size_aesc.setSelected(false);
		cb_size_desc.setSelected(false);
		cb_time_aesc.setSelected(false);
		cb_time_desc.setSelected(false);


		switch (soreValue)
		{
			case DMFileSort.SORT_TYPE_NAME_ASC :// 名称从小到大
				cb_name_aesc.setSelected(true);
				break;
			case DMFileSort.SORT_TYPE_NAME_DESC :// 名称从大到小
				cb_name_desc.setSelected(true);
				break;
			case DMFileSort.SORT_TYPE_TIME_ASC :// 时间从小到大
				cb_time_aesc.setSelected(true);
				break;
			case DMFileSort.SORT_TYPE_TIME_DESC :// 时间从大到小
				cb_time_desc.setSelected(true);
				break;
			case DMFileSort.SORT_TYPE_SIZE_ASC :// 大小从小到大
				cb_size_aesc.setSelected(true);
				break;
			case DMFileSort.SORT_TYPE_SIZE_DESC :// 大小从大到小
				cb_size_desc.setSelected(true);
				break;
			default :
				break;
		}
	}

	public void saveCurrentSort()
	{
		// Checks the images in this order and keeps SORT_TYPE_TIME_DESC if none is selected.
		// Example: with only cb_size_aesc selected, sortValue becomes SORT_TYPE_SIZE_ASC and is
		// stored under the key chosen by isOnlyTimeSort.
		int sortValue  = DMFileSort.SORT_TYPE_TIME_DESC;
		if (cb_name_desc.isSelected())
		{
			sortValue = DMFileSort.SORT_TYPE_NAME_DESC;
		} else
			if (cb_name_aesc.isSelected())
			{
				sortValue = DMFileSort.SORT_TYPE_NAME_ASC;
			} else if (cb_time_desc.isSelected())
			{
				sortValue = DMFileSort.SORT_TYPE_TIME_DESC;
			} else if (cb_time_aesc.isSelected())
			{
				sortValue = DMFileSort.SORT_TYPE_TIME_ASC;
			} else if (cb_size_desc.isSelected())
			{
				sortValue = DMFileSort.SORT_TYPE_SIZE_DESC;
			} else if (cb_size_aesc.isSelected())
			{
				sortValue = DMFileSort.SORT_TYPE_SIZE_ASC;
			}
		if (isOnlyTimeSort)
		{
			SPUtils.put(getContext(), "DMFILE_TIME_SORT_KEY", sortValue);
		}else
		{
			SPUtils.put(getContext(), "DMFILE_SORT_KEY", sortValue);
		}
		// Runs after the write; it logs nothing when no image is selected, even though
		// SORT_TYPE_TIME_DESC was saved.
		recordToUmeng();
	}

	/**
	 * 统计点击事件
	 */
	private void recordToUmeng()
	{
		// Uses the same check order as saveCurrentSort, so a logged event names the order that was
		// just stored.
		if (cb_name_desc.isSelected())
		{
			MobclickAgent.onEvent(mContext, "Operate_Sort_Name_Za");
		} else
			if (cb_name_aesc.isSelected())
			{
				MobclickAgent.onEvent(mContext, "Operate_Sort_Name_Az");
			} else if (cb_time_desc.isSelected())
			{
				MobclickAgent.onEvent(mContext, "Operate_Sort_Date_Descending");
			} else if (cb_time_aesc.isSelected())
			{
				MobclickAgent.onEvent(mContext, "Operate_Sort_Date_Ascending");
			} else if (cb_size_desc.isSelected())
			{
				MobclickAgent.onEvent(mContext, "Operate_Sort_Size_Descending");
			} else if (cb_size_aesc.isSelected())
			{
				MobclickAgent.onEvent(mContext, "Operate_Sort_Size_Ascending");
			}
	}

	@Override
	public void onClick(View view)
	{
		// Clearing all six before selecting the tapped one keeps at most one option selected, like
		// a radio group. An unrecognised view id leaves none selected, which saveCurrentSort then
		// stores as SORT_TYPE_TIME_DESC.
		cb_name_aesc.setSelected(false);
		cb_name_desc.setSelected(false);
		cb_size_aesc.setSelected(false);
		cb_size_desc.setSelected(false);
		cb_time_aesc.setSelected(false);
		cb_time_desc.setSelected(false);
		switch (view.getId())
		{
			case R.id.cb_name_aesc :
				cb_name_aesc.setSelected(true);
				break;
			case R.id.cb_name_desc :
				cb_name_desc.setSelected(true);
				break;
			case R.id.cb_size_aesc :
				cb_size_aesc.setSelected(true);
				break;
			case R.id.cb_size_desc :
				cb_size_desc.setSelected(true);
				break;
			case R.id.cb_time_aesc :
				cb_time_aesc.setSelected(true);
				break;
			case R.id.cb_time_desc :
				cb_time_desc.setSelected(true);
				break;
			default :
				break;
		}

	}

	/**
	 * Collects options for DMSortDialog(Builder); each setter returns this for chaining, and
	 * nothing is applied until build constructs the dialog.
	 */
	public static class Builder
	{
		/**
		 * Stays 0 unless setType is called, and is passed as-is to initView.
		 */
		int type;

		Context context;

		String title;

		String leftBtnString;

		String rightBtnString;

		/**
		 * Same defaults as the dialog's own fields, so an unconfigured Builder shows all rows and
		 * uses DMFILE_SORT_KEY.
		 */
		boolean showDateItem = true;
		boolean showSizeItem = true;
		boolean showNameItem = true;
		boolean isOnlyTimeSort = false;

		DialogInterface.OnClickListener leftBtnListenter;

		DialogInterface.OnClickListener rightBtnListenter;

		public Builder(Context context)
		{
			this.context = context;
		}

		public DMSortDialog.Builder showDate(boolean showDate)
		{
			this.showDateItem = showDate;
			return this;
		}

		public DMSortDialog.Builder showSize(boolean showSize)
		{
			this.showSizeItem = showSize;
			return this;
		}

		public DMSortDialog.Builder showName(boolean showName)
		{
			this.showNameItem = showName;
			return this;
		}

		public DMSortDialog.Builder setTitleContent(String title)
		{
			this.title = title;
			return this;
		}

		public DMSortDialog.Builder setType(int type)
		{
			this.type = type;
			return this;
		}

		public DMSortDialog.Builder isOnlyTimeSort(boolean isOnlyTimeSort)
		{
			this.isOnlyTimeSort = isOnlyTimeSort;
			return this;
		}

		public DMSortDialog.Builder setLeftBtn(String text, DialogInterface.OnClickListener listener)
		{
			this.leftBtnString = text;
			this.leftBtnListenter = listener;
			return this;
		}

		public DMSortDialog.Builder setRightBtn(String text, DialogInterface.OnClickListener listener)
		{
			this.rightBtnString = text;
			this.rightBtnListenter = listener;
			return this;
		}

		public DMSortDialog build()
		{
			return new DMSortDialog(this);
		}

	}

}
