/*
 * Backs a search list that mixes documents, ranges and products in one adapter, filtered by the
 * words a user types. The caller sets the three source lists; the filter tests each item against
 * one accent-insensitive pattern per word, fills per-type match lists and a combined list, and on
 * publish swaps the combined list in and tells listeners the count for the current tab. updateTab
 * reuses the cached per-type matches when they were built for the current constraint, and filters
 * again otherwise. The count fields split the shown list into documents, then ranges, then
 * products, and view typing and headers rely on that split.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.welvibex.eTool.fragment.SearchFragment;
import com.welvibex.eTool.fragment.SearchFragment.SearchTabs;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MultiTypeAdapter extends BaseAdapter implements Filterable {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Last constraint passed to performFiltering; publishResults drops results for any other
	 * constraint, and updateTab filters with it again.
	 */
	private CharSequence currentConstraint;

	private List<DocumentModel> documentList;
	/**
	 * The list the adapter shows: matched documents first, then ranges, then products. Filter
	 * results replace it as a whole.
	 */
	private List<AbstractModel> toShowList = new ArrayList<AbstractModel>();
	/**
	 * Per-type matches of the latest filter pass, kept so updateTab can switch tabs without
	 * filtering again.
	 */
	private List<AbstractModel> toShowDocumentList = new ArrayList<AbstractModel>();
	private List<AbstractModel> toShowProductList = new ArrayList<AbstractModel>();
	private List<AbstractModel> toShowRangeList = new ArrayList<AbstractModel>();
	/**
	 * The constraint each per-type list was built for; null until that type has been filtered
	 * once.
	 */
	private CharSequence currentDocumentFilter = null;
	private CharSequence currentProductFilter = null;
	private CharSequence currentRangeFilter = null;
	private List<MultiTypeAdapterListener> listeners = new ArrayList<MultiTypeAdapterListener>();
	private List<RangeModel> rangeList;
	private List<ProductModel> productList;
	/**
	 * Sizes of the three runs inside toShowList; their sum bounds the positions that get a view
	 * type.
	 */
	private int nbDocuments = 0;
	private int nbRanges = 0;
	private int nbProducts = 0;

	private Context context;
	public static final int DOCUMENT_TYPE = 0;
	public static final int RANGE_TYPE = 1;
	public static final int PRODUCT_TYPE = 2;
	public static final int NB_TYPE = 3;

	// Current tab, decides which lists get filtered
	public SearchFragment.SearchTabs currentTAB = SearchFragment.SearchTabs.ALL;
	private boolean needReloadData = false;
	// One filter for the adapter, so its requests run one after the other on its own thread.
	private Filter filter;

	public MultiTypeAdapter(Context context) {
		this.context = context;
	}

	public void registerListener(MultiTypeAdapterListener listener) {

		Logger.d(LOG_TAG, "registerListener() entry");
		// The contains check keeps a listener from being called twice for one result.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unregisterListener(MultiTypeAdapterListener listener) {

		Logger.d(LOG_TAG, "unregisterListener() entry");
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	// Refreshes the shown items for the current tab, filtering again if needed.
	public void updateTab(SearchTabs Tab) {

		// The cached lists are reused only when they were built for the current constraint; in ALL
		// all three must match, otherwise one filter pass refills them. The switch reads
		// currentTAB, which setCurrentTAB sets.
		switch (currentTAB) {
			case ALL :
				// all info are the same
				if (currentConstraint != null
				&& currentDocumentFilter != null
				&& currentRangeFilter != null
				&& currentProductFilter != null
				&& currentDocumentFilter.equals(currentConstraint)
				&& currentRangeFilter.equals(currentConstraint)
				&& currentProductFilter.equals(currentConstraint)) {

					toShowList.clear();
					// Appended in the order getItemViewType assumes: documents, ranges, products.
					toShowList.addAll(toShowDocumentList);
					nbDocuments = toShowDocumentList.size();
					toShowList.addAll(toShowRangeList);
					nbRanges = toShowRangeList.size();
					toShowList.addAll(toShowProductList);
					nbProducts = toShowProductList.size();
					notifyDataSetChanged();
					if (listeners != null) {
						for (MultiTypeAdapterListener listener : listeners) {
							listener.onDataFiltered(toShowList.size());
						}
					}
				} else {
					Logger.d(LOG_TAG, "new research");

					// If currentConstraint is null, performFiltering stores null and
					// publishResults then returns early, so the shown list stays as it was.
					getFilter().filter(currentConstraint);

				}
				break;
			case PRODUCT :
				if (currentConstraint != null
				&& currentProductFilter != null
				&& currentProductFilter.equals(currentConstraint)) {

					toShowList.clear();
					toShowList.addAll(toShowProductList);
					// Zeroing the other counts makes every position a product in getItemViewType.
					nbDocuments = 0;
					nbRanges = 0;
					nbProducts = toShowProductList.size();
					notifyDataSetChanged();
					if (listeners != null) {
						for (MultiTypeAdapterListener listener : listeners) {
							listener.onDataFiltered(toShowProductList.size());
						}
					}
				} else {
					Logger.d(LOG_TAG, "new research");

					getFilter().filter(currentConstraint);
				}
				break;
			case RANGE :
				if (currentConstraint != null
				&& currentRangeFilter != null
				&& currentRangeFilter.equals(currentConstraint)) {
					toShowList.clear();
					toShowList.addAll(toShowRangeList);
					nbDocuments = 0;
					nbRanges = toShowRangeList.size();
					nbProducts = 0;
					notifyDataSetChanged();
					if (listeners != null) {
						for (MultiTypeAdapterListener listener : listeners) {
							listener.onDataFiltered(toShowRangeList.size());
						}
					}
				} else {
					Logger.d(LOG_TAG, "new research");

					getFilter().filter(currentConstraint);
				}
				break;
			case DOCUMENT :
				if (currentConstraint != null
				&& currentDocumentFilter != null
				&& currentDocumentFilter.equals(currentConstraint)) {

					toShowList.clear();
					toShowList.addAll(toShowDocumentList);
					nbDocuments = toShowDocumentList.size();
					nbRanges = 0;
					nbProducts = 0;
					notifyDataSetChanged();
					if (listeners != null) {
						for (MultiTypeAdapterListener listener : listeners) {
							listener.onDataFiltered(toShowDocumentList.size());
						}
					}
				} else {
					Logger.d(LOG_TAG, "new research");

					getFilter().filter(currentConstraint);
				}
				break;
		}

	}
	
	
	
	@Override
	public int getCount() {

		return toShowList.size();
	}

	@Override
	public Object getItem(int position) {

		return toShowList.get(position);
	}

	public long getItemId(int position) {

		// Ids are positions, so they change whenever a filter pass reorders the list.
		return position;
	}

	public int getViewTypeCount() {

		// Declaring three types means the list only hands back a convertView of the same type,
		// which keeps the casts in getView valid.
		return NB_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Logger.i(LOG_TAG, "getView " + position);
		View currentView = convertView;
		int type = getItemViewType(position);
		if (currentView == null) {

			if (type == DOCUMENT_TYPE) {
				currentView = new DocumentItemView(context);
			} else if (type == RANGE_TYPE) {
				currentView = new RangeItemView(context);
			} else { // PRODUCT_TYPE
				currentView = new ProductItemView(context);
			}
		}

		// The header flag is set on every bind because a recycled view may have shown a header
		// before.
		if (type == DOCUMENT_TYPE) {
			DocumentModel data = (DocumentModel) getItem(position);
			if (data != null)
				((DocumentItemView) currentView).setData(data);

			((DocumentItemView) currentView).showHeader(isFirstRowOfCategory(position));

		} else if (type == RANGE_TYPE) {
			RangeModel data = (RangeModel) getItem(position);
			if (data != null)
				((RangeItemView) currentView).setData(data);
			((RangeItemView) currentView).showHeader(isFirstRowOfCategory(position));

		} else if (type == PRODUCT_TYPE) {
			ProductModel data = (ProductModel) getItem(position);
			if (data != null)
				((ProductItemView) currentView).setData(data);
			((ProductItemView) currentView).showHeader(isFirstRowOfCategory(position));

		} else {
			Logger.w(LOG_TAG, "No good type setData");
		}
		return currentView;
	}

	/*
	 * Return true if this position is the first to be displayed, i.e when it
	 * move to the next list
	 */
	private boolean isFirstRowOfCategory(int position) {

		// With 2 documents and 3 ranges, rows 0, 2 and 5 start a category. When a count is zero,
		// two of these positions coincide; with 0 documents, position 0 is the first range.
		return position == 0 || position == nbDocuments || position == nbDocuments + nbRanges;
	}

	public int getItemViewType(int position) {

		Logger.i(LOG_TAG, "getItemViewType pos:" + position + " nbDocuments:" + nbDocuments + " nbRanges:"
		+ nbRanges + " nbProducts:" + nbProducts);

		// For counts 2, 3 and 1: positions 0–1 give DOCUMENT_TYPE, 2–4 give RANGE_TYPE, 5 gives
		// PRODUCT_TYPE, and 6 or more gives -1.
		return (position < nbDocuments) ? DOCUMENT_TYPE : (position < nbDocuments + nbRanges) ? RANGE_TYPE
		: ((position < nbDocuments + nbRanges + nbProducts) ? PRODUCT_TYPE : -1);
	}

	/**
	 * Setting a source does not filter; the shown list changes only after the next filter pass or
	 * updateTab.
	 */
	public void setDocumentList(List<DocumentModel> documentList) {

		this.documentList = documentList;
		notifyDataSetChanged();
	}

	public void setRangeList(List<RangeModel> rangeList) {

		this.rangeList = rangeList;
		notifyDataSetChanged();

	}

	public void setProductList(List<ProductModel> productList) {

		this.productList = productList;
		Logger.i(LOG_TAG, "@@@@ setProductList() size of list : " + productList.size());
		notifyDataSetChanged();
	}

	public boolean documentListIsSet() {

		// These return false until the matching setter runs, and again after cleanData nulls the
		// sources.
		return (this.documentList != null);
	}

	public boolean rangeListIsSet() {

		return (this.rangeList != null);
	}

	public boolean productListIsSet() {

		return (this.productList != null);
	}

	public void setCurrentTAB(SearchTabs currentTAB) {

		this.currentTAB = currentTAB;
	}

	@Override
	public Filter getFilter() {

		// Created lazily on first use and then always returned, including to updateTab.
		if (filter != null) {
			return filter;
		}
		filter = new Filter() {
			// Counts from the latest performFiltering, copied into nbDocuments and the others on
			// publish.
			int nbDocumentsFiltered;
			int nbRangeFiltered;
			int nbProductFiltered;

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {

				Logger.i(LOG_TAG, "publishResult() entry");
				// Ignore results of an outdated constraint
				if (!(currentConstraint != null && constraint != null && constraint
				.equals(currentConstraint))) {
					return;
				}

				Logger.i(LOG_TAG, "currentConstraint " + currentConstraint + " constraint "
				+ constraint);

				// performFiltering always sets values, so the list is replaced even when the new
				// result is empty.
				if (results.values != null) {
					toShowList = (ArrayList<AbstractModel>) results.values;
				}

				notifyDataSetInvalidated();

				// These counts are written by performFiltering of this same Filter instance, the
				// only one getFilter returns.
				nbDocuments = nbDocumentsFiltered;
				nbRanges = nbRangeFiltered;
				nbProducts = nbProductFiltered;
				Logger.i(LOG_TAG, "publishResults results.count " + results.count);
				// Inform the listeners of the number of filtered items
				if (listeners != null) {
					int nbResult = 0;
					for (MultiTypeAdapterListener listener : listeners) {
						// Each listener receives the count for the current tab; in ALL it is the
						// sum of the three runs.
						switch (currentTAB) {
							case ALL :
								nbResult = nbDocuments + nbRanges + nbProducts;
								break;
							case DOCUMENT :
								nbResult = nbDocuments;
								break;
							case RANGE :
								nbResult = nbRanges;
								break;
							case PRODUCT :
								nbResult = nbProducts;
								break;
						}

						listener.onDataFiltered(nbResult);
					}

				}
			}

			protected FilterResults performFiltering(CharSequence constraint) {

				// Recorded before filtering, so a newer request makes publishResults discard an
				// older one's results.
				currentConstraint = constraint;
				Logger.i(LOG_TAG, "performFiltering constraint " + constraint);
				FilterResults results = new FilterResults();
				final ArrayList<AbstractModel> elements = new ArrayList<AbstractModel>();

				// A null or empty constraint yields an empty result.
				if (constraint != null && constraint.length() != 0) {
					// Words are split on single spaces: "red box" gives two patterns that must
					// each match. Repeated spaces give empty tokens that match anything, and a
					// constraint of only spaces gives no tokens and so no matches.
					String[] searchElements = ((String) constraint).split(" ");
					Pattern[] regExElements = new Pattern[searchElements.length];
					buildRegExs(searchElements, regExElements);
					resetFilterNumbers();

					switch (currentTAB) {
						case ALL :
							// In ALL every cached filter string is updated, which is what
							// updateTab checks before reusing the per-type lists.
							currentDocumentFilter = currentConstraint;
							currentProductFilter = currentConstraint;
							currentRangeFilter = currentConstraint;
							filterDocuments(elements, regExElements);
							filterRange(elements, regExElements);
							filterProduct(elements, regExElements);
							break;
						case DOCUMENT :
							currentDocumentFilter = currentConstraint;
							filterDocuments(elements, regExElements);
							break;
						case RANGE :
							currentRangeFilter = currentConstraint;
							filterRange(elements, regExElements);
							break;
						case PRODUCT :
							currentProductFilter = currentConstraint;
							filterProduct(elements, regExElements);
							break;
					}

				}
				results.values = elements;
				results.count = elements.size();
				Logger.i(LOG_TAG, "constraint: " + constraint);
				Logger.i(LOG_TAG, "nb elements filtered: " + results.count);

				return results;
			}

			private void buildRegExs(String[] searchElements, Pattern[] regExElements) {

				// UNICODE_CASE extends the case-insensitive matching to accented letters.
				for (int i = 0; i < regExElements.length; i++) {
					// Tokens are searched as typed: regular expression metacharacters are
					// escaped before the letters get their accented forms.
					regExElements[i] = Pattern.compile(addDiacriticsForms(
					searchElements[i].replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0")),
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				}
			}

			// Each plain vowel and n, c and y becomes a group of its accented forms, so typing
			// plain letters also finds accented text. The ligature pairs are rewritten first.
			private String addDiacriticsForms(String pattern) {

				// 1st deal with specific french characters like ligature
				return pattern.replaceAll("(ae|AE|aE|Ae)", "(æ|ae)").replaceAll("(oe|OE|oE|Oe)", "(œ|oe)")
				// 2nd then deal with diacritics
				.replaceAll("[aA]", "(a|á|à|â|ä|ã)").replaceAll("[eE]", "(e|é|è|ê|ë)")
				.replaceAll("[iI]", "(i|í|ì|î|ï)").replaceAll("[oO]", "(o|ó|ò|ô|ö|õ|œ)")
				.replaceAll("[uU]", "(u|ú|ù|û|ü)").replaceAll("[nN]", "(n|ñ)")
				.replaceAll("[cC]", "(c|ç)").replaceAll("[yY]", "(y|ÿ)");
			}

			// Called once per pass before the type filters, which only increment these counts.
			private void resetFilterNumbers() {

				nbDocumentsFiltered = 0;
				nbRangeFiltered = 0;
				nbProductFiltered = 0;
			}

			// A document matches when every pattern finds a hit in its reference, file name or
			// title, not necessarily in the same field for each pattern.
			private void filterDocuments(final ArrayList<AbstractModel> results,
			final Pattern[] regExElements) {

				if (documentList != null) {
					int i;
					// Cleared even when there are no patterns, so an empty token list leaves no
					// cached document matches.
					toShowDocumentList.clear();

					int nbRegEx = regExElements.length;
					if (nbRegEx != 0) {
						// One flag per pattern, overwritten for each document.
						boolean[] testResult = new boolean[nbRegEx];
						for (final DocumentModel document : documentList) {
							String ref = document.getReference();
							String fileName = document.getFileName();

							String title = document.getTitle();

							for (i = 0; i < nbRegEx; i++) {
								Pattern regEx = regExElements[i];
								testResult[i] = (regEx.matcher(ref).find() || regEx.matcher(fileName).find()||
										// add title research
										regEx.matcher(title).find());
							}
							// Every searchterm has to match the document
							boolean shouldAdd = true;
							for (i = 0; i < nbRegEx; i++) {
								shouldAdd &= testResult[i];
							}

							if (shouldAdd) {
								nbDocumentsFiltered++;
								toShowDocumentList.add(document);
								results.add(document);
							}
						}
					}
				}
			}

			// Same all-words rule as for documents, applied to the range name and description.
			private void filterRange(final ArrayList<AbstractModel> results,
			final Pattern[] regExElements) {

				if (rangeList != null) {
					int i;
					toShowRangeList.clear();

					int nbRegEx = regExElements.length;
					if (nbRegEx != 0) {
						boolean[] testResult = new boolean[nbRegEx];
						for (final RangeModel range : rangeList) {
							String name = range.getName();
							String description = range.getDescription();

							for (i = 0; i < nbRegEx; i++) {
								Pattern regEx = regExElements[i];
								testResult[i] = (regEx.matcher(name).find() || regEx
								.matcher(description).find());
							}
							// Every searchterm has to match the range
							boolean shouldAdd = true;
							for (i = 0; i < nbRegEx; i++) {
								shouldAdd &= testResult[i];
							}

							if (shouldAdd) {
								nbRangeFiltered++;
								toShowRangeList.add(range);
								results.add(range);
							}
						}
					}
				}
			}

			// Same all-words rule, applied to the product id and description.
			private void filterProduct(final ArrayList<AbstractModel> results,
			final Pattern[] regExElements) {

				if (productList != null) {
					int i;
					toShowProductList.clear();

					int nbRegEx = regExElements.length;
					if (nbRegEx != 0) {
						boolean[] testResult = new boolean[nbRegEx];
						for (final ProductModel product : productList) {
							String id = product.getId();
							String description = product.getProductDescription();

							for (i = 0; i < nbRegEx; i++) {
								Pattern regEx = regExElements[i];
								testResult[i] = (regEx.matcher(id).find() || regEx.matcher(
								description).find());
							}
							// Every searchterm has to match the product
							boolean shouldAdd = true;
							for (i = 0; i < nbRegEx; i++) {
								shouldAdd &= testResult[i];
							}

							if (shouldAdd) {
								nbProductFiltered++;
								toShowProductList.add(product);
								results.add(product);
							}
						}
					}
				}
			}
		};
		return filter;
	}

	/* *
	 * Changes the document and sends the new one in params to the underlying
	 * list.
	 * 
	 * @param document
	 * @return true if the document is shown in the list
	 */
	public boolean changeDoc(DocumentModel document) {

		// This method does not notify the adapter; the return value tells the caller whether a
		// refresh is needed.
		boolean needRefresh = false;
		changeDocument(document);
		int showPos = documentIsShown(document);
		if (showPos != -1) {
			toShowList.set(showPos, document);
			needRefresh = true;
		}
		return needRefresh;
	}

	/**
	 * Replaces only the first source document with the same id; if there is no match the list is
	 * unchanged.
	 */
	private void changeDocument(DocumentModel document) {

		if (documentList != null) {
			final String docIdToCompare = document.getId();
			int nbdocs = documentList.size();
			for (int i = 0; i < nbdocs; i++) {
				DocumentModel item = documentList.get(i);
				if (item.getId().equals(docIdToCompare)) {
					documentList.set(i, document);
					break;
				}
			}
		}

	}

	/**
	 * @return the position of the item to change else -1
	 */
	private int documentIsShown(DocumentModel document) {

		// Documents are shown only in ALL and DOCUMENT and always occupy positions 0 to
		// nbDocuments - 1, so only that range is searched.
		if ((currentTAB == SearchTabs.ALL)
		|| (currentTAB == SearchTabs.DOCUMENT)) {
			final String docIdToCompare = document.getId();
			for (int i = 0; i < nbDocuments; i++) {
				AbstractModel item = toShowList.get(i);
				if ((item instanceof DocumentModel)
				&& ((DocumentModel) item).getId().equals(docIdToCompare)) {
					return i;
				}
			}
		}
		return -1;
	}

	public boolean needReloadData() {

		return this.needReloadData;
	}

	/**
	 * Clears the sources and counts and raises the reload flag, which needReloadData reports until
	 * setNeedReload(false) is called.
	 */
	public void cleanData() {

		documentList = null;
		rangeList = null;
		productList = null;
		this.needReloadData = true;
		nbDocuments = 0;
		nbRanges = 0;
		nbProducts = 0;

	}

	public void setNeedReload(boolean needReloadData) {

		this.needReloadData = needReloadData;

	}

}
