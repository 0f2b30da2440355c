/*
 * Binds fragment_measure_chart, whose root is a BiometricChartView, so chart and the root are one
 * object. Only the three-argument inflate exists, so a caller with no parent passes null and
 * false.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R;
import com.solnotor.lorlalia.myprogress.features.measures.biometric.BiometricChartView;

public final class MeasureChartBinding implements ViewBinding {
    private final BiometricChartView root;

    public @NonNull final BiometricChartView chart;

    private MeasureChartBinding(@NonNull BiometricChartView root,
            @NonNull BiometricChartView chart) {
        this.root = root;
        this.chart = chart;
    }

    @Override
    public @NonNull BiometricChartView getRoot() {
        return root;
    }

    public static @NonNull MeasureChartBinding bind(@NonNull View rootView) {
        // Without this check a null rootView would pass the cast below and produce a binding with
        // null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        BiometricChartView chart = (BiometricChartView) rootView;

        return new MeasureChartBinding((BiometricChartView) rootView, chart);
    }

    public static @NonNull MeasureChartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets parent supply layout params without adding the chart; a
        // null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.fragment_measure_chart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
