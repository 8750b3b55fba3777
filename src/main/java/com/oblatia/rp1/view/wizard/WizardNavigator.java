package com.oblatia.rp1.view.wizard;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.wizard.frag.WizardAppFragment;
import com.oblatia.rp1.view.wizard.frag.WizardContactFragment;
import com.oblatia.rp1.view.wizard.frag.WizardDoBlockFragment;
import com.oblatia.rp1.view.wizard.frag.WizardHideNotificationsFragment;
import com.oblatia.rp1.view.wizard.frag.WizardPlainPageFragment;
import com.oblatia.rp1.view.wizard.frag.WizardProfileDetailFragment;
import com.oblatia.rp1.view.wizard.frag.WizardProfileEditFragment;
import com.oblatia.rp1.view.wizard.frag.WizardProfileListFragment;
import com.oblatia.rp1.view.wizard.frag.WizardRestrictAppAccessFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of pages for one flow, plus the current index and a proceed lock.
 */
public final class WizardNavigator {
    private List fragments;
    private int index = 0;
    private boolean canProceed=true;

    public WizardNavigator(WizardType entryFlow){
        fragments = new ArrayList();
        AppLog.debug("WizardNavigator", "WizardNavigator entryFlow: " + entryFlow);

        // Flows nest. Edit has 7 pages. Add puts list and detail before them, 9 pages. Basic also
        // adds the entry page, 10 pages.
        switch (entryFlow){
            case FirstProfile: initBasicFlow();break;
            case AddProfile: {
                // An add request with no active profile also gets the entry page.
                if(ProfileProvider.getInstance().getActiveCount()==0){
                    initBasicFlow();
                }
                else {
                    initAddFlow();
                }
                break;
            }
            case EditProfile: initEditFlow();break;
            default:break;
        }
    }

    private void initBasicFlow(){
        AppLog.debug("WizardNavigator", "initialize wizard basic flow");
        fragments.add(new WizardPlainPageFragment("Entry", R.layout.wizard_entry));
        initAddFlow();
    }

    private void initAddFlow(){
        AppLog.debug("WizardNavigator", "initialize wizard basic add flow");
        fragments.add(new WizardProfileListFragment());
        fragments.add(new WizardProfileDetailFragment());
        initEditFlow();
    }

    private void initEditFlow(){
        AppLog.debug("WizardNavigator", "initialize wizard profile edit flow");
        fragments.add(new WizardProfileEditFragment());
        fragments.add(new WizardHideNotificationsFragment());
        initializeContactFlow();
        initializeAppFlow();
        fragments.add(new WizardPlainPageFragment("FinishEdit", R.layout.wizard_profile_edit_finish));
    }

    private void initializeContactFlow(){
        AppLog.debug("WizardNavigator", "initializeContactFlow");

        AppLog.debug("WizardNavigator", "initialize wizard contact flow");
        fragments.add(new WizardDoBlockFragment());
        fragments.add(new WizardContactFragment());
    }

    private void initializeAppFlow(){
        AppLog.debug("WizardNavigator", "initialize wizard app flow");
        fragments.add(new WizardRestrictAppAccessFragment());
        fragments.add(new WizardAppFragment());
    }

    /**
     * Marks only the page directly after the current one.
     */
    public final void skipNext(Boolean skip)
    {
        AppLog.debug("WizardNavigator", "prepare to skip next ! " + hasNext());
        if(hasNext()) {
            AppLog.debug("WizardNavigator", "skipping next ! " + skip);
            ((WizardFragment)fragments.get(index + 1)).setSkip(skip);
        }
    }

    public final WizardFragment currentFragment()
    {    return (WizardFragment) fragments.get(index); }

    /**
     * Moves forward past pages marked skip and leaves index on the page it returns. If every page
     * up to the last one is skipped, it turns back from there.
     */
    public final WizardFragment nextFragment()
    {
        WizardFragment f;
        while (true) {
            AppLog.debug("WizardNavigator", "nextWizardPage");
            if (index < fragments.size()-1){
                index++;
            }

            f = (WizardFragment) fragments.get(index);

            if (!f.skip)
                return f;
            else
            {
                if ((index == fragments.size() - 1))
                    break;
            }

        }
        return previousFragment();
    }

    /**
     * Mirror of nextFragment. If the first page is also skipped, it turns forward.
     */
    public final WizardFragment previousFragment()
    {
        WizardFragment f;
        while (true) {
            AppLog.debug("WizardNavigator", "prevWizardPage");
            if(index>0){
                index--;
            }

            f = (WizardFragment) fragments.get(index);
            if (!f.skip)
                return f;
            else
            {
                if ((index == 0))
                    break;
            }
        }
        return nextFragment();
    }

    /**
     * Based on index alone.
     */
    public final boolean hasPrevious(){ return index > 0;}
    public final boolean hasNext(){ return index < fragments.size()-1; }

    /**
     * While locked, the next button shows a toast instead of advancing. Going back unlocks.
     */
    public final void lockProceed(){
        canProceed=false;
    }
    public final void unlockProceed(){
        canProceed=true;
    }
    public final boolean isProceedable(){
        return canProceed;
    }

    public final int getIndex(){
        return this.index;
    }

    /**
     * Values below -1 become 0. Values at or above the page count become the last index.
     */
    public final void setIndex(int index){
        AppLog.debug("WizardNavigator", "setIndex " + index);

        if(index<-1)index=0;
        if(index>=fragments.size())index=fragments.size()-1;
        this.index = index;

        AppLog.debug("WizardNavigator", "idx: " + this.index);
    }
}
