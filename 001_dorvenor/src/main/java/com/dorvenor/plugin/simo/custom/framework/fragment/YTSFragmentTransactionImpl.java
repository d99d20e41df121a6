/*
 * Queues fragment operations as Runnables and runs them only when commit is called, in the order
 * they were queued. The LinkedHashMap passed in maps each added fragment to its view; its
 * insertion order serves as the stack, and show with addTobackStack moves an entry to its end.
 * Each op looks fragments up in that map when it runs, not when it is queued, so an op on a
 * fragment that no earlier op has added does nothing. Views are inserted into, and removed from,
 * the containers given to add and replace.
 */
package com.dorvenor.plugin.simo.custom.framework.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenor.plugin.simo.easypermissions.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the operations and runs them in order on commit, on the manager's own stack: an added
 * fragment gets its view inflated into the container, a hidden one keeps its view gone.
 */
public class YTSFragmentTransactionImpl extends YTSFragmentTransaction {

    /**
     * Given to each fragment this transaction adds.
     */
    private final YTSFragmentManager mManager;

    /**
     * Held by reference, so every change here is seen by whoever passed the map in.
     */
    private final LinkedHashMap<YTSFragment, View> mFragmentMap;

    /**
     * Pending operations; commit runs them and then empties the list.
     */
    private final List<Runnable> mOps = new ArrayList<>();

    public YTSFragmentTransactionImpl(YTSFragmentManager manager, LinkedHashMap<YTSFragment, View> fragmentMap) {
        mManager = manager;
        mFragmentMap = fragmentMap;
    }

    @Override
    public YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment) {
        // A null tag is replaced by the fragment's class name when the op runs; the fragment
        // starts visible.
        return add(viewGroup, fragment, null, false);
    }

    @Override
    public YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment, String tag) {
        // Same as the full add, starting visible.
        return add(viewGroup, fragment, tag, false);
    }

    @Override
    public YTSFragmentTransaction add(ViewGroup viewGroup, YTSFragment fragment, boolean hidden) {
        // Uses the class-name tag.
        return add(viewGroup, fragment, null, hidden);
    }

    @Override
    public YTSFragmentTransaction add(final ViewGroup viewGroup, final YTSFragment fragment, final String tag, final boolean hidden) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                // Two untagged fragments of the same class therefore end up with the same tag.
                fragment.setTag(tag == null ? fragment.getClass().getName() : tag);
                fragment.setFragmentLayoutManager(mManager);
                // Attached before onCreateView so the fragment has its context when it inflates.
                fragment.attach(viewGroup.getContext());
                View view = fragment.onCreateView(LayoutInflater.from(viewGroup.getContext()), viewGroup, null);
                fragment.setView(view);
                viewGroup.addView(view);
                // Called after addView, so the view already has its parent.
                fragment.onViewCreated(view, null);
                fragment.setAdded(true);
                // Re-adding a fragment already in the map replaces its view but keeps its old
                // position in the stack, since LinkedHashMap keeps the first insertion order.
                mFragmentMap.put(fragment, view);
                // A hidden add never gets onShow; its first onShow comes from a later show.
                if (hidden) {
                    view.setVisibility(View.GONE);
                } else {
                    fragment.onShow();
                }
            }
        });
        return this;
    }

    @Override
    public YTSFragmentTransaction replace(final ViewGroup viewGroup, YTSFragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy because removeNow deletes from the map, which would break a live
                // entry iterator; only views whose direct parent is this container are removed.
                for (Map.Entry<YTSFragment, View> entry : new ArrayList<>(mFragmentMap.entrySet())) {
                    if (entry.getValue().getParent() == viewGroup) {
                        removeNow(entry.getKey());
                    }
                }
            }
        });
        // The add is queued after the clearing op, so the old fragments leave before the new one
        // is inflated; replace therefore counts as two ops in commit.
        return add(viewGroup, fragment);
    }

    @Override
    public YTSFragmentTransaction remove(final YTSFragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                // A fragment not in the map is ignored.
                removeNow(fragment);
            }
        });
        return this;
    }

    @Override
    public YTSFragmentTransaction show(YTSFragment fragment) {
        // Makes the fragment visible without moving it in the stack.
        return show(fragment, false);
    }

    @Override
    public YTSFragmentTransaction hide(final YTSFragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                View view = mFragmentMap.get(fragment);
                // Only a visible view is hidden, so onHide fires once per change from visible to
                // gone.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    fragment.onHide();
                }
            }
        });
        return this;
    }

    /**
     * With addTobackStack the fragment also moves to the top of the stack.
     */
    @Override
    public YTSFragmentTransaction show(final YTSFragment fragment, final boolean addTobackStack) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                View view = mFragmentMap.get(fragment);
                if (view == null) {
                    // Fragments that no op has added are ignored.
                    return;
                }
                if (addTobackStack) {
                    // Removing and then putting moves the key to the end of the insertion order;
                    // put alone would leave it in place.
                    mFragmentMap.remove(fragment);
                    mFragmentMap.put(fragment, view);
                    // Also raises the view above its siblings in the parent's drawing order.
                    view.bringToFront();
                }
                // onShow fires only when the view was actually hidden, so showing a visible
                // fragment calls nothing.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    fragment.onShow();
                }
            }
        });
        return this;
    }

    @Override
    public YTSFragmentTransaction addToBackStack(@Nullable String s) {
        // The name is ignored; stack order changes only through show(fragment, true).
        return this;
    }

    @Override
    public int commit() {
        for (Runnable op : mOps) {
            op.run();
        }
        // Number of queued ops, e.g. replace(c, f).hide(g).commit() returns 3: clear, add and
        // hide.
        int count = mOps.size();
        mOps.clear();
        return count;
    }

    private void removeNow(YTSFragment fragment) {
        // Removing from the map first makes a second remove of the same fragment do nothing.
        View view = mFragmentMap.remove(fragment);
        if (view == null) {
            return;
        }
        // onFinish is only for a fragment being removed while visible; a hidden one is dropped
        // without a callback.
        if (view.getVisibility() == View.VISIBLE) {
            fragment.onFinish();
        }
        // Detaches the view from whatever parent holds it now.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.setAdded(false);
    }
}
