package valrodex.ui.generic.views;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The statistics chart of the details screens: a bar per value, built by CommanderDiagram.
 */
public class Diagram {

	/**
	 * Passes the values on unchanged; CommanderDiagram builds the chart.
	 */
	public static View createBarChart(ArrayList<Integer> diagramValues, Activity activity) {
		return CommanderDiagram.createBarChart(diagramValues, activity);
	}

}
