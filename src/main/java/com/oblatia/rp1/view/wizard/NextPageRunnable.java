package com.oblatia.rp1.view.wizard;

/**
 * Deferred page advance used by onProfileTypeChanged.
 */
final class NextPageRunnable implements Runnable
{
    private WizardActivity wizardActivity;

    NextPageRunnable(WizardActivity wizardActivity){
        this.wizardActivity = wizardActivity;
    }

    @Override
    public final void run() {
        wizardActivity.showNextPage();
    }
}
