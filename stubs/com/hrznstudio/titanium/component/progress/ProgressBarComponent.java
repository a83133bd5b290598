// Stand-in for Titanium (Industrial Foregoing 1.21-3.6.39) com.hrznstudio.titanium.component.progress.ProgressBarComponent: only the members this project calls.
package com.hrznstudio.titanium.component.progress;

/** The ticks a machine has worked on its current operation. */
public class ProgressBarComponent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
