package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of charts, by index: bars, lines, pies, radars, meters, custom charts and maps; and
 * new charts of each of their types.
 */
public class ChartFactory {

    public static final int BAR = 0;
    public static final int LINE = 1;
    public static final int PIE = 2;
    public static final int RADAR = 3;
    public static final int METER = 4;
    public static final int CUSTOM = 5;
    public static final int MAP = 6;
    /**
     * The order must match the index constants, because getAllChartNames pairs NAME_KEYS[i] with
     * index i.
     */
    private static final String[] NAME_KEYS = {
            "Chart_Bar", "Chart_Line", "Chart_Pie", "Chart_Radar", "Chart_Meter", "Chart_Custom", "Chart_Map"
    };

    private ChartFactory() {
    }

    /**
     * New charts of the types of the kind of the index: plain, stacked, lying and 3D bars; a
     * line; a pie; a radar and a filled one; a simple and a blue meter; a custom chart; a map,
     * only where the licence covers maps. None for an unknown index.
     */
    public static BaseChart[] getChartTypes(int contents) {
        List plots = new ArrayList();
        switch (contents) {
            case BAR:
                // Each flag is true for exactly one i, so the order is plain (0), stacked (1),
                // lying (2), then 3D (3).
                for (int i = 0; i < 4; i++) {
                    BarPlot bar = new BarPlot();
                    bar.setStacked(i == 1);
                    bar.setHorizontal(i == 2);
                    bar.set3D(i == 3);
                    plots.add(bar);
                }
                break;
            case LINE:
                plots.add(new LinePlot());
                break;
            case PIE:
                plots.add(new PiePlot());
                break;
            case RADAR:
                RadarPlot filled = new RadarPlot();
                filled.setFilled(true);
                // The plain radar comes first and the filled one second. The meters follow the
                // same order below.
                plots.add(new RadarPlot());
                plots.add(filled);
                break;
            case METER:
                MeterPlot blue = new MeterPlot();
                blue.setMeterType(MeterPlot.BLUE);
                plots.add(new MeterPlot());
                plots.add(blue);
                break;
            case CUSTOM:
                plots.add(new CustomPlot());
                break;
            case MAP:
                // Without map support, MAP gives an empty array, the same as an unknown index.
                if (isMapSupported()) {
                    plots.add(new MapPlot());
                }
                break;
            default:
                break;
        }
        BaseChart[] charts = new BaseChart[plots.size()];
        for (int i = 0; i < charts.length; i++) {
            // Each plot gets a chart of its own. An empty list gives an empty array.
            charts[i] = new Chart((Plot) plots.get(i));
        }
        return charts;
    }

    private static boolean isMapSupported() {
        // Maps need both an available licence and the map feature.
        return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.CHART_MAP.support();
    }

    /**
     * The names of all the kinds of charts, by index.
     */
    public static BaseChartNameInt[] getAllChartNames() {
        BaseChartNameInt[] names = new BaseChartNameInt[NAME_KEYS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = new ChartNameInt(Inter.getLocText(NAME_KEYS[i]), i);
        }
        return names;
    }

    /**
     * The names of the kinds of charts a page can be given: all but maps where the licence does
     * not cover them.
     */
    public static BaseChartNameInt[] getAllChartNames4Browser() {
        BaseChartNameInt[] names = getAllChartNames();
        if (isMapSupported()) {
            return names;
        }
        // This relies on MAP being the last index. Copying the first MAP names keeps indices 0 to
        // 5 and drops only maps, so a kind added after MAP would be dropped too.
        BaseChartNameInt[] browser = new BaseChartNameInt[MAP];
        System.arraycopy(names, 0, browser, 0, MAP);
        return browser;
    }

    /**
     * The names of the basic kinds of charts: all of them.
     */
    public static BaseChartNameInt[] getAllChartBaseNames() {
        return getAllChartNames();
    }
}
