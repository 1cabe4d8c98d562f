package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for SectionedRecyclerViewAdapter's SectionAdapter (sectionedrecyclerviewadapter 3.x, not served by any
 * registry): change notifications for one section, in positions within the section, passed to the RecyclerView
 * adapter in absolute positions.
 */
public class SectionAdapter {

    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    /** Adapter position of the section's first row (its header, or its first item). */
    public int getSectionPosition() {
        return adapter.getSectionPosition(section);
    }

    public int getHeaderPosition() {
        if (!section.hasHeader()) {
            throw new IllegalStateException("section has no header");
        }
        return getSectionPosition();
    }

    /** Adapter position of the item at position within the section. */
    public int getPositionInAdapter(int position) {
        return getSectionPosition() + (section.hasHeader() ? 1 : 0) + position;
    }

    public void notifyHeaderChanged() {
        adapter.notifyItemChanged(getHeaderPosition());
    }

    public void notifyItemRangeRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(getPositionInAdapter(position), count);
    }

    public void notifyAllItemsInserted() {
        adapter.notifyItemRangeInserted(getPositionInAdapter(0), section.getContentItemsTotal());
    }
}
