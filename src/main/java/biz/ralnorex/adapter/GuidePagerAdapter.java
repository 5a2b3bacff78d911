/*
 * Feeds three fixed guide pages to a pager, one new fragment per position. Because the adapter is
 * a FragmentStatePagerAdapter, pages away from the current one can be destroyed with their state
 * saved, and getItem then builds a fresh instance.
 */
package biz.ralnorex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import biz.ralnorex.frag.GuideP1Fragment;
import biz.ralnorex.frag.GuideP2Fragment;
import biz.ralnorex.frag.GuideP3Fragment;

public class GuidePagerAdapter extends FragmentStatePagerAdapter
{
    public GuidePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions 0 to 2 match the count of 3. Any other position returns null, so the switch
        // and getCount must change together.
        switch (position)
        {
            case 0:
                return new GuideP1Fragment();
            case 1:
                return new GuideP2Fragment();
            case 2:
                return new GuideP3Fragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount()
    {
        return 3;
    }
}
