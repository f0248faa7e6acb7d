/*
 * Builds a catalog browser as a StackLayout of up to three levels: a business-and-functions list
 * at index 0, a families-and-ranges list at index 1 opened by tapping a function, and a
 * documents-and-products view at index 2 opened by tapping a range. Each level's controller is
 * created against the fragment's container, and its view is inserted at that level's index. Click
 * listeners chain the levels through addOnItemClickAction and addViewInStack. An ADAPTER_IS_SET
 * message arriving on messageHandler clicks a level-0 row automatically. Listeners on the
 * application's data controllers are removed when a level is replaced and when the view is
 * destroyed.
 */
package com.welvibex.eTool.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.BusinessAndFunctionsListViewController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.controller.FamilyAndRangeListViewController;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogBusinessAndFunctionsListViewAdapter;
import com.welvibex.eTool.ui.CatalogFamiliesAndRangesListViewAdapter;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;

public class CatalogFragment extends Fragment {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Level-2 controller, kept so its data listener can be unregistered before a replacement is
	 * created or when the view goes.
	 */
	private DocumentsAndProductsViewController documentsAndProductsViewController;
	/**
	 * Level-1 controller, kept for the same reason as the level-2 one.
	 */
	private FamilyAndRangeListViewController familyAndRangesListViewController;
	/**
	 * Level-0 controller, created once per view and unregistered only in onDestroyView.
	 */
	private BusinessAndFunctionsListViewController businessAndFunctionsListViewController;
	/**
	 * Parent passed to onCreateView, kept so controllers of deeper levels can be created against
	 * it later.
	 */
	private ViewGroup container;
	private StackLayout stackLayout;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = container;
		// Inflated without a parent, so the stack is returned as the fragment's root and attached
		// by the fragment manager.
		stackLayout = (StackLayout) inflater.inflate(R.layout.stack_sliding_layout, null, false);
		businessAndFunctionsListViewController = new BusinessAndFunctionsListViewController(getActivity(), this.container);
		stackLayout.addView(businessAndFunctionsListViewController.getBusinessAndFunctionsLayout(), 0, stackLayout.generateLayoutParams(true, true));
		// Level 0 gets its click behaviour at once, so tapping a function opens level 1.
		addOnItemClickAction(businessAndFunctionsListViewController.getBusinessAndFunctionsListView(), 0);	
		// The handler is handed over after the listener is set, so any click simulated in
		// handleMessage reaches a list that already reacts to clicks.
		businessAndFunctionsListViewController.setFragmentHandler(messageHandler);
		return stackLayout;
	}

	/**
	 * A Handler built with no looper is bound to the thread that constructs the fragment, so its
	 * messages are handled there, where the ListView may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case BusinessAndFunctionsListViewController.ADAPTER_IS_SET:
				// Simulates a click on the item at position 1 of the list, when the list has one
				ListView list = businessAndFunctionsListViewController.getBusinessAndFunctionsListView();
				if (list.getCount() > 1) {
					// A click with a null view still runs the level-0 listener, so the second row
					// opens level 1 as a tap would; a list with one row or none is left as it is.
					list.performItemClick(null, 1, 0);
				}
				break;
			}
		}
	};
	
	/**
	 * Sets the click behaviour for the list at one stack level: level 0 opens level 1 for a
	 * function, and level 1 opens level 2 for a range. Any other level gets no listener.
	 */
	private void addOnItemClickAction(ListView listView, final int positionInStack) {
		Logger.d(LOG_TAG, "addOnItemClickAction() entry - positionInStack : " + positionInStack);
		if (positionInStack==0) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View viewClicked, int position, long rowId) {
					Object obj = adapter.getItemAtPosition(position);
					CatalogBusinessAndFunctionsListViewAdapter catalogBusinessAndFunctionsListViewAdapter = (CatalogBusinessAndFunctionsListViewAdapter) adapter.getAdapter();
					// The title is read for every clicked row but used only when the row holds a
					// FunctionModel; clicks on other rows do nothing.
					String titleBusiness = catalogBusinessAndFunctionsListViewAdapter.getBusinessTitleForThisFunction(position);
					if (obj instanceof FunctionModel) {
						Logger.d(LOG_TAG, "onItemClick() entry - positionInStack : " + positionInStack);
						FunctionModel function = (FunctionModel) obj;
						XitiUtil.markPage(String.format(XitiUtil.FUNCTION_TAG, function.getName()));
						// positionInStack is captured as 0 here, so this always pushes level 1.
						addViewInStack(positionInStack+1, function, titleBusiness);
					}
				}
			});
		} else if (positionInStack==1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View viewClicked, int position, long rowId) {
					Object obj = adapter.getItemAtPosition(position);
					CatalogFamiliesAndRangesListViewAdapter currentAdapter= (CatalogFamiliesAndRangesListViewAdapter) adapter.getAdapter();
					String titleFamily= currentAdapter.getFamilyTitle(position);
					if (obj instanceof RangeModel) {
						Logger.d(LOG_TAG, "onItemClick() entry - positionInStack : " + positionInStack);
						RangeModel range = (RangeModel) obj;
						XitiUtil.markPage(String.format(XitiUtil.RANGE_VIEW_SHOWN, range.getName()));
						// positionInStack is captured as 1 here, so this always pushes level 2.
						addViewInStack(positionInStack+1, range, titleFamily);
					}
				}
			});
		}
	}
	
	/**
	 * Creates the controller for the given level and inserts its view at that index of the stack;
	 * only levels 1 and 2 are handled. For level 1 the model must be a FunctionModel, because of
	 * the cast. For level 2 the whole model goes to the document controller.
	 */
	private void addViewInStack(int positionInStack, AbstractModel model, String title) {
		if (positionInStack == 1) {
			EToolActivity parentActivity = (EToolActivity) getActivity();
			// Drops the listeners of the previous level-1 and level-2 controllers before a new
			// level 1 replaces them.
			releaseLevelListeners();
			familyAndRangesListViewController = new FamilyAndRangeListViewController(parentActivity, container);
			familyAndRangesListViewController.setData(model.getId(), ((FunctionModel) model).getName(), title);
			stackLayout.addView(familyAndRangesListViewController.getFamiliesAndRangesLayout(), positionInStack, stackLayout.generateLayoutParams(false, true, "0.;0.5;1.", 1));
			// The new list's row clicks then open level 2.
			addOnItemClickAction(familyAndRangesListViewController.geFamiliesAndRangesListView(), positionInStack);
		} else if (positionInStack == 2) {
			EToolActivity parentActivity = (EToolActivity) getActivity();
			// Only the previous document listener is dropped here; the level-1 controller stays
			// registered.
			if (documentsAndProductsViewController != null) {
				EToolApplication.getDBManager().getDataDocumentController().unregisterListener(documentsAndProductsViewController);
			}
			documentsAndProductsViewController = new DocumentsAndProductsViewController(parentActivity, container);
			documentsAndProductsViewController.setData(model, title);
			stackLayout.addView(documentsAndProductsViewController.getView(), positionInStack, stackLayout.generateLayoutParams(false, false, "0.;0.5;1.", 1));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The level-0 listener is dropped only here, since level 0 is never replaced.
		EToolApplication.getDBManager().getDataBusinessController().unregisterListener(businessAndFunctionsListViewController);
		releaseLevelListeners();
	}

	/**
	 * The data controllers live as long as the application, so the listeners of levels 1 and 2
	 * are taken off them when those levels are replaced or the screen goes.
	 */
	private void releaseLevelListeners() {
		if (familyAndRangesListViewController != null) {
			EToolApplication.getDBManager().getDataFamilyController().unregisterListener(familyAndRangesListViewController);
		}
		if (documentsAndProductsViewController != null) {
			EToolApplication.getDBManager().getDataDocumentController().unregisterListener(documentsAndProductsViewController);
		}
	}
}
