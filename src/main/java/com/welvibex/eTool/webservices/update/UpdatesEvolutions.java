package com.welvibex.eTool.webservices.update;

import com.welvibex.eTool.model.RangeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatesEvolutions {
	public int currentNbUpdate = 0;
	public boolean noUpdateThisTime = false;

	private ArrayList<RangeModel> elementsToUpdate = new ArrayList<RangeModel>();
	private ArrayList<RangeModel> elementsToAdd = new ArrayList<RangeModel>();
	private ArrayList<RangeModel> elementsToDelete = new ArrayList<RangeModel>();
	private Map<String, List<String>> deletedBindFamilyRanges = new HashMap<String, List<String>>();
	private Map<String, List<String>> addedBindFamilyRanges = new HashMap<String, List<String>>();

	/**
	 * ajoute une element a une liste suivant le type de mise a jour.
	 * 
	 * @param currentUpdateType
	 *            type de la mise a jour
	 * @param range
	 *            element
	 */
	public void add(String currentUpdateType, RangeModel range) {
		// valueOf is case-sensitive: an unknown name throws IllegalArgumentException and null
		// throws NullPointerException, so nothing is added.
		switch (UpdateKind.valueOf(currentUpdateType)) {
		case UPDATE:
			elementsToUpdate.add(range);
			break;
		case ADD:
			elementsToAdd.add(range);
			break;
		case DELETE:
			elementsToDelete.add(range);
			break;
		default:
			// Action not managed (ie do nothing for the moment)
			break;
		}
	}

	public void putRelation(String action, String familyId, String rangeId) {
		// Only ADD and DELETE are recorded; UPDATE relations are ignored.
		switch (UpdateKind.valueOf(action)) {
		case ADD:
			putBindValue(addedBindFamilyRanges, familyId, rangeId);
			break;
		case DELETE:
			putBindValue(deletedBindFamilyRanges, familyId, rangeId);
			break;
		default:
			// Action not managed (ie do nothing for the moment)
			break;
		}
	}

	/**
	 * Appends without checking duplicates, so the same rangeId given twice for a family appears
	 * twice.
	 */
	private void putBindValue(Map<String, List<String>> map, String familyId, String rangeId) {
		if (map.containsKey(familyId)) {
			List<String> res = map.get(familyId);
			res.add(rangeId);
		} else {
			List<String> newList = new ArrayList<String>();
			newList.add(rangeId);
			map.put(familyId, newList);
		}
	}

	/**
	 * @return the elementsToUpdate
	 */
	public ArrayList<RangeModel> getElementsToUpdate() {
		// Returns the live list, so changes by callers affect size().
		return elementsToUpdate;
	}

	/**
	 * @return the elementsToAdd
	 */
	public ArrayList<RangeModel> getElementsToAdd() {
		return elementsToAdd;
	}

	/**
	 * @return the elementsToDelete
	 */
	public ArrayList<RangeModel> getElementsToDelete() {
		return elementsToDelete;
	}

	public Map<String, List<String>> getDeletedBindFamilyRanges() {
		return deletedBindFamilyRanges;
	}

	public Map<String, List<String>> getAddedBindFamilyRanges() {
		return addedBindFamilyRanges;
	}

	/**
	 * Somme des nombres d'elements de chaque liste.
	 * 
	 * @return taille totale de toutes les listes d'elements.
	 */
	public int size() {
		// Counts only the three range lists; family relations are not included.
		return elementsToUpdate.size() + elementsToAdd.size() + elementsToDelete.size();
	}

	public String sizeToString() {
		return "elements ToUpdate" + elementsToUpdate.size() + " ToAdd " + elementsToAdd.size() + " ToDelete "
				+ elementsToDelete.size();
	}

}
