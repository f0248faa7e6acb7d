package com.welvibex.eTool.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a flat list of families, each followed by its ranges. Each type uses its own layout,
 * and the holder class stored as the tag identifies a recycled row's type.
 */
public class CatalogFamiliesAndRangesListViewAdapter extends ArrayAdapter<AbstractModel>
{
	public final String LOG_TAG = getClass().getSimpleName();

	private View currentRowView;
	private final Context context;
	/**
	 * Kept as a HashMap; the suppression silences the lint hint to use a sparse array.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, FamilyModel> familiesByPos = new HashMap<Integer, FamilyModel>(); 
	
	static class FamilyViewHolder
	{
		public TextView itemTextView;
	}

	static class RangeViewHolder
	{
		public ImageView itemLeftImageView;
		public TextView itemTitleTextView;
		public TextView itemDescriptionTextView;
		public ImageView itemRightImageView;
	}

	public CatalogFamiliesAndRangesListViewAdapter(Context context, int textViewResourceId, List<AbstractModel> objects)
	{
		super(context, textViewResourceId, objects);
		
		this.context = context;
	}
	
	/**
	 * Flattens the families into rows and records the owning family for every position. For
	 * example, family A with 2 ranges and family B with none gives rows A, A1, A2, B and the map
	 * {0:A, 1:A, 2:A, 3:B}.
	 */
	public void setNewList(List<FamilyModel> familyModelList)
	{
		Logger.d(LOG_TAG, "setNewList() entry ");
		List<AbstractModel> aList = new ArrayList<AbstractModel>();
		
		// each family is followed by its ranges; every position maps to its family
		int i = 0;
		for(FamilyModel family: familyModelList)
		{
			
			aList.add(family);
			// The map is never cleared, so positions beyond a shorter new list keep the families
			// from an earlier call.
			familiesByPos.put(i, family);
			i++;
			// getRanges must not return null, or the loop below throws.
			List<RangeModel> ranges = family.getRanges();
			
			for(RangeModel range: ranges)
			{
				aList.add(range);
				familiesByPos.put(i, family);
				i++;
			}
		}
		
		// Items are replaced only after the map is built, so both describe the same positions.
		clear();
		addAll(aList);
	}
	
	public String getFamilyTitle(int position)
	{
		Logger.d(LOG_TAG, "getFamilyTitle() entry position=" + position);
		FamilyModel family = familiesByPos.get(position);
		// Null when no family is mapped for this position.
		return (family == null) ? null : family.getName();
	}
	
	//********************************************************************************************** 
	/**
	 * Get a View that displays a row (item) of the family list.
	 *
	 */
	private View inflateFamilyRow(View rowView, final FamilyViewHolder viewHolder)
	{
		/* get row view */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout_ attributes of the row's root are not applied.
		rowView = inflater.inflate(R.layout.catalog_families_listview_row_layout, null);
		
		/* configure view holder */
		viewHolder.itemTextView = (TextView) rowView.findViewById(R.id.itemTextView);
		
		// The holder in the tag is how getView recognises the row type when it is reused.
		rowView.setTag(viewHolder);
		
		return rowView;
	}
	
	/**
	 * Set row (item) data for the family list.
	 */
	private void setFamilyRowItemData(FamilyModel familyModel, FamilyViewHolder viewHolder)
	{
		// A reused row shows no text of the previous family when this one has none.
		viewHolder.itemTextView.setText("");
		// skip if no text defined
		if(familyModel.getName() != null)
		{
			if(familyModel.getName().trim().length() > 0)
			{
				viewHolder.itemTextView.setText(familyModel.getName());
			}
			else
			{
				Logger.d(LOG_TAG,"FAMILY : family name is empty.");
			}
		}
		else
		{
			Logger.d(LOG_TAG,"FAMILY : family name is null.");
		}
	}
	
	
	//********************************************************************************************** 
	/**
	 * Get a View that displays a row (item) of the range list.
	 *
	 */
	private View inflateRangeRow(View rowView, final RangeViewHolder viewHolder)
	{
		/* get row view */
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.catalog_ranges_listview_row_layout, null);
		
		/* configure view holder */
		viewHolder.itemLeftImageView = (ImageView) rowView.findViewById(R.id.itemLeftImageView);
		viewHolder.itemTitleTextView = (TextView) rowView.findViewById(R.id.itemTitleTextView);
		viewHolder.itemDescriptionTextView = (TextView) rowView.findViewById(R.id.itemDescriptionTextView);
		viewHolder.itemRightImageView = (ImageView) rowView.findViewById(R.id.itemRightImageView);
		
		rowView.setTag(viewHolder);
		
		return rowView;
	}
	
	/**
	 * Set row (item) data for the range list.
	 */
	private void setRangeRowItemData(RangeModel rangeModel, RangeViewHolder viewHolder)
	{
		// skip if no picture id defined
		if(rangeModel.getPictureId() != null)
		{
			String imageId = rangeModel.getPictureId();
	        ImageDownloader.setImage(imageId, viewHolder.itemLeftImageView);
		}
		else
		{
			// A reused row shows no picture of the previous range.
			viewHolder.itemLeftImageView.setImageDrawable(null);
		}
		
		// A reused row shows no name or description of the previous range when this one has none.
		viewHolder.itemTitleTextView.setText("");
		viewHolder.itemDescriptionTextView.setText("");
		// skip if no text defined
		if(rangeModel.getName() != null)
		{
			if(rangeModel.getName().trim().length() > 0)
			{
				viewHolder.itemTitleTextView.setText(rangeModel.getName());
			}
			else
			{
				Logger.d(LOG_TAG,"RANGES : range name is empty.");
			}
		}
		else
		{
			Logger.d(LOG_TAG,"RANGES : range name is null.");
		}
		
		// skip if no text defined
		if(rangeModel.getDescription() != null)
		{
			if(rangeModel.getDescription().trim().length() > 0)
			{
				viewHolder.itemDescriptionTextView.setText(rangeModel.getDescription());
			}
			else
			{
				Logger.d(LOG_TAG,"RANGES : range description is empty.");
			}
		}
		else
		{
			Logger.d(LOG_TAG,"RANGES : range description is null.");
		}
	}
	
	
	//**********************************************************************************************
	/**
	 * Get a View that displays a row (item) of mixed family and range list.
	 * This methods manages the view reuse and distinguish row type.
	 *
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		this.currentRowView = convertView;
		
		AbstractModel abstractModel = getItem(position);		

		// The cast below relies on FAMILY items being FamilyModel instances; RANGE items are
		// likewise cast to RangeModel.
		if(AbstractModel.ModelType.FAMILY.equals(abstractModel.getModelType()))
		{		
			FamilyModel familyModel = (FamilyModel) abstractModel;
		
			if(currentRowView == null)
			{
				FamilyViewHolder viewHolder = new FamilyViewHolder();
				currentRowView = inflateFamilyRow(currentRowView, viewHolder);
				setFamilyRowItemData(familyModel, viewHolder);
			}
			else
			{
				if(currentRowView.getTag() instanceof FamilyViewHolder)
				{
					///Family
					FamilyViewHolder holder = (FamilyViewHolder) currentRowView.getTag(); 
					setFamilyRowItemData(familyModel, holder);
				}
				else if(currentRowView.getTag() instanceof RangeViewHolder)
				{
					/// Range
					FamilyViewHolder viewHolder = new FamilyViewHolder();
					currentRowView = inflateFamilyRow(currentRowView, viewHolder);
					setFamilyRowItemData(familyModel, viewHolder);
				}
				else
				{
					Logger.d(LOG_TAG,"FAMILIES : type of existing rowView unknown.");
				}
			}
		}
		else
		if(AbstractModel.ModelType.RANGE.equals(abstractModel.getModelType()))
		{

			RangeModel rangeModel = (RangeModel) abstractModel;
	
			if(currentRowView == null)
			{
				RangeViewHolder viewHolder = new RangeViewHolder(); 
				currentRowView = inflateRangeRow(currentRowView, viewHolder);
				setRangeRowItemData(rangeModel, viewHolder);
			}
			else
			{
				// A recycled family row has a different layout, so a new range row is inflated and
				// the old view is dropped.
				if(currentRowView.getTag() instanceof FamilyViewHolder)
				{
					//create RangeView
					RangeViewHolder viewHolder = new RangeViewHolder(); 
					currentRowView = inflateRangeRow(currentRowView, viewHolder);
					setRangeRowItemData(rangeModel, viewHolder);
					
				}
				else if(currentRowView.getTag() instanceof RangeViewHolder)
				{
					//reuse RangeView
					RangeViewHolder holder = (RangeViewHolder) currentRowView.getTag(); 
					setRangeRowItemData(rangeModel, holder);
				}
				else
				{
					// With an unrecognised tag, the recycled view is returned without new data.
					Logger.d(LOG_TAG,"RANGES : type of existing rowView unknown.");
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
