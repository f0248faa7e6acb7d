package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>CatalogBusinessAndFunctionsListViewAdapter</b>
 * handles items of the business and functions GUI list for CatalogActivity.
 */
public class CatalogBusinessAndFunctionsListViewAdapter extends ArrayAdapter<AbstractModel>
{
	/**
	 * Adapter for a mixed list of business and function rows. Each type uses its own layout, and
	 * the holder class stored as the row's tag tells getView which layout a recycled view has.
	 */
	public final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Working value for getView only; every call overwrites it before use.
	 */
	private View currentRowView;
	private final Context context;
	/**
	 * Maps a list position to its business. Its positions must match the items currently in the
	 * adapter.
	 */
	private Map<Integer, BusinessModel> mapBusiness = new HashMap<Integer, BusinessModel>(); 
	
	static class BusinessViewHolder
	{
		public TextView itemTextView;
	}

	static class FunctionViewHolder
	{
		public ImageView itemLeftImageView;
		public TextView itemTextView;
		public ImageView itemRightImageView;
	}

	public CatalogBusinessAndFunctionsListViewAdapter(Context context, int textViewResourceId, List<AbstractModel> objects)
	{
		super(context, textViewResourceId, objects);
		
		this.context = context;
	}
	
	public void setMapPosBusiness(Map<Integer, BusinessModel> map)
	{
		Logger.d(LOG_TAG, "setMapPosBusiness() entry");
		
		// Stores the caller's map itself, so later changes made by the caller show up here.
		mapBusiness = map;
	}
	
	public String getBusinessTitleForThisFunction(int position)
	{
		BusinessModel businessModel = mapBusiness.get(position);
		// Null when no business is mapped for this position.
		return (businessModel == null) ? null : businessModel.getName();
	}

	public void refreshList(List<AbstractModel> objects)
	{
		Logger.d(LOG_TAG, "refreshList()");
		// A null list leaves the adapter empty. mapBusiness is left unchanged, so the caller must
		// also supply a map that fits the new positions.
		clear();
		
		if(objects != null)
		{		
			addAll(objects);
		}
	}
	
	
	//********************************************************************************************** 
	/**
	 * Get a View that displays a row (item) of the business list.
	 *
	 */
	private View inflateBusinessRow(View rowView, final BusinessViewHolder viewHolder)
	{
		/* get row view */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout_ attributes of the row's root are not applied.
		rowView = inflater.inflate(R.layout.catalog_business_listview_row_layout, null);
		
		/* configure view holder */
		viewHolder.itemTextView = (TextView) rowView.findViewById(R.id.itemTextView);
		
		// The holder in the tag is how getView recognises the row type when it is reused.
		rowView.setTag(viewHolder);
		
		return rowView;
	}
	
	/**
	 * Set row (item) data for the business list.
	 */
	private void setBusinessRowItemData(BusinessModel businessModel, BusinessViewHolder viewHolder)
	{
		// A reused row shows no text of the previous item when this one has none.
		viewHolder.itemTextView.setText("");
		// skip if no text defined
		if(businessModel.getName() != null)
		{
			if(businessModel.getName().trim().length() > 0)
			{
				viewHolder.itemTextView.setText(businessModel.getName());
			}
			else
			{
				Logger.d(LOG_TAG,"BUSINESS : business item label is empty.");
			}
		}
		else
		{
			Logger.d(LOG_TAG,"BUSINESS : business item label is null.");
		}
	}
	
	
	//********************************************************************************************** 
	/**
	 * Get a View that displays a row (item) of the functions list.
	 *
	 */
	private View inflateFunctionRow(View rowView, final FunctionViewHolder viewHolder)
	{
		/* get row view */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.catalog_functions_listview_row_layout, null);
		
		/* configure view holder */
		viewHolder.itemLeftImageView = (ImageView) rowView.findViewById(R.id.itemLeftImageView);
		viewHolder.itemTextView = (TextView) rowView.findViewById(R.id.itemTextView);
		viewHolder.itemRightImageView = (ImageView) rowView.findViewById(R.id.itemRightImageView);
		
		rowView.setTag(viewHolder);
		
		return rowView;
	}
	
	/**
	 * Set row (item) data for the functions list.
	 */
	private void setFunctionRowItemData(FunctionModel functionModel, FunctionViewHolder viewHolder)
	{
		// skip if no picture id defined
		if(functionModel.getPictureId() != null)
		{
			String imageId = functionModel.getPictureId();
	        ImageDownloader.setImage(imageId, viewHolder.itemLeftImageView);
		}
		else
		{
			// A reused row shows no picture of the previous item.
			viewHolder.itemLeftImageView.setImageDrawable(null);
		}
		
		viewHolder.itemTextView.setText("");
		// skip if no text defined
		if(functionModel.getName() != null)
		{
			if(functionModel.getName().trim().length() > 0)
			{
				viewHolder.itemTextView.setText(functionModel.getName());
			}
			else
			{
				Logger.d(LOG_TAG,"FUNCTIONS : function item label is empty.");
			}
		}
		else
		{
			Logger.d(LOG_TAG,"FUNCTIONS : function item label is null.");
		}
	}
	
	
	//**********************************************************************************************
	/**
	 * Get a View that displays a row (item) of mixed business and functions list.
	 * This methods manages the view reuse and distinguish row type.
	 *
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		this.currentRowView = convertView;
		AbstractModel abstractModel = getItem(position);
		Logger.d(LOG_TAG,"position : " + String.valueOf(position));
		Logger.d(LOG_TAG,"CatalogItemType : " + abstractModel.getModelType());
		
		// The cast below relies on BUSINESS items being BusinessModel instances; FUNCTION items
		// are likewise cast to FunctionModel.
		if(AbstractModel.ModelType.BUSINESS.equals(abstractModel.getModelType()))
		{
		
			BusinessModel businessModel = (BusinessModel) abstractModel;
		
			if(currentRowView == null)
			{
				BusinessViewHolder viewHolder = new BusinessViewHolder();
				currentRowView = inflateBusinessRow(currentRowView, viewHolder);
				setBusinessRowItemData(businessModel, viewHolder);
			}
			else
			{
				// A recycled view of the other type cannot be rebound, because the layouts differ.
				// A fresh row is inflated instead, and the old view is dropped.
				if(currentRowView.getTag() instanceof BusinessViewHolder)
				{
					// reuse existing BusinessViewHolder
					BusinessViewHolder holder = (BusinessViewHolder) currentRowView.getTag(); 
					setBusinessRowItemData(businessModel, holder);
				}
				else if(currentRowView.getTag() instanceof FunctionViewHolder)
				{
					// create BusinessViewHolder in place of existing FunctionViewHolder
					BusinessViewHolder viewHolder = new BusinessViewHolder();
					currentRowView = inflateBusinessRow(currentRowView, viewHolder);
					setBusinessRowItemData(businessModel, viewHolder);
				}
				else
				{
					// With an unrecognised tag, the recycled view is returned without new data.
					Logger.d(LOG_TAG,"BUSINESS : type of existing rowView unknown.");
				}
			}
		}
		else if(AbstractModel.ModelType.FUNCTION.equals(abstractModel.getModelType()))
		{
			
			FunctionModel functionModel = (FunctionModel) abstractModel;
			
			if(currentRowView == null)
			{
				FunctionViewHolder viewHolder = new FunctionViewHolder(); 
				currentRowView = inflateFunctionRow(currentRowView, viewHolder);
				setFunctionRowItemData(functionModel, viewHolder);
			}
			else
			{
				if(currentRowView.getTag() instanceof BusinessViewHolder)
				{
					// create FunctionViewHolder in place of existing BusinessViewHolder
					FunctionViewHolder viewHolder = new FunctionViewHolder(); 
					currentRowView = inflateFunctionRow(currentRowView, viewHolder);
					setFunctionRowItemData(functionModel, viewHolder);
					
				}
				else if(currentRowView.getTag() instanceof FunctionViewHolder)
				{
					// reuse existing FunctionViewHolder
					FunctionViewHolder holder = (FunctionViewHolder) currentRowView.getTag(); 
					setFunctionRowItemData(functionModel, holder);
				}
				else
				{
					Logger.d(LOG_TAG,"FUNCTIONS : type of existing rowView unknown.");
				}
			}
		}
		else
		{
			// For an unknown model type, convertView is returned unchanged, and it may be null.
			Logger.d(LOG_TAG,"CatalogItemType unknown.");
		}
		
		return currentRowView;
	}
}
