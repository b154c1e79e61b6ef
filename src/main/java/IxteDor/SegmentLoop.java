package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a segment, a loop or a group node.
 */
class SegmentLoop extends SchemaElement {
    /**
     * The empty string is also the reset value, never null.
     */
    private String tag = ""; // segment tag or loop id
    private String summary = ""; // segment name or loop description
    /**
     * Also set by reset; getType drives the loop, group and segment checks below.
     */
    private int type; // 1 if segment, 2 if loop, 3 if group of segments/loops
    private boolean optional;
    private int minCount;
    private int maxCount;
    private int position;
    private SegmentLoop parent;
    private List<SegmentLoop> children = new ArrayList<>();

    /**
     * Creates a segment or loop node.
     */
    public SegmentLoop() {

        type = 1;
        parent = null;
        minCount = 1;
        maxCount = 1;
        optional = false;
        position = -1;
    }

    /**
     * Clears the node and sets its type.
     */
    public void reset(int nodeType) {

        children.clear();
        tag = "";
        summary = "";
        parent = null;
        minCount = 1;
        maxCount = 1;
        optional = false;
        position = -1;
        type = nodeType;
    }

    public int getType() { return type; }

    /**
     * Returns the tag prefix of this node; always empty here.
     */
    public String getTagPrefix() {
        return "";
    }

    /**
     * In a loop, return the loop id. In a segment, returns the segment tag.
     */
    public String getTag() { return tag; }
    public void setTag(String value) { tag = value; }

    public int getMinCount() { return minCount; }
    public int getMaxCount() { return maxCount; }

    /**
     * Depends only on minCount, not on the optional field.
     */
    public boolean isOptional() { return (getMinCount() <= 0); }
    /**
     * Whether this node is a group of loops and segments.
     */
    public boolean isGroup() { return (getType() == 3); }

    /**
     * Get the position of the segment/loop in the hierarchy.
     */
    public int getPosition() { return position; }

    /**
     *  Gets the segment name if segment, or loop description if loop when available.
     */
    public String getSummary() { return summary; }

    public SegmentLoop getParent() { return parent; }
    protected void setParent(SegmentLoop node) { parent = node; }

    public int getChildCount() { return children.size(); }

    /**
     * Throws IndexOutOfBoundsException for an invalid index rather than returning null.
     */
    public SegmentLoop getChild(int index) { return children.get(index); }
    /**
     * These typed getters throw ClassCastException when the child is of another type.
     */
    public SegmentNode getSegment(int index) { return (SegmentNode)getChild(index); }
    public LoopNode getLoop(int index) { return (LoopNode)getChild(index); }
    public GroupNode getGroup(int index) { return (GroupNode)getChild(index); }

    /**
     * Whether the child at index position is a loop.
     */
    public boolean isLoopAt(int index)
    {
        SegmentLoop node = getChild(index);
        return ( (node != null) && (node.getType() == 2) );
    }

    /**
     * Whether the child at index position is a group of loops and segments.
     */
    public boolean isGroupAt(int index)
    {
        SegmentLoop node = getChild(index);
        return ( (node != null) && (node.getType() == 3) );
    }

    public void reportMissing(ErrorSummary errSummary, int segmentIndex, String segmentTag, int elementIndex, int componentIndex)
    {
        // if aggregate object is null, return right away
        if (errSummary == null)
            return;

        // The message uses getTagPrefix, which is empty here, and getTag.
        String message = "The " + ((getType() == 2) ? "loop" : "segment") + " " + getTag() + " with tag " + getTagPrefix() + " is required, but was not found.";

        if (!TextUtil.isEmpty(segmentTag))
            message = message+"(Error processing segment: " + segmentTag + ")";

        // adapt error code depending on whether this is a segment or not
        if (getType() == 1)
            errSummary.addError(30,message,segmentIndex,segmentTag,"000","3","",0,elementIndex,componentIndex);
        else
            errSummary.addError(31,message,segmentIndex,segmentTag,"000","I7","",0,elementIndex,componentIndex);

    }

    /**
     * Reports an error if a node occurs too few or too many times.
     */
    public void reportOccurrenceError(ErrorSummary errorSummary, int occurrence, int segmentIndex, String segmentTag, int elementIndex, int componentIndex)
    {
        // if aggregate object is null, return right away
        if (errorSummary == null)
            return;

        String message = ((getType() == 2) ? "Loop" : "Segment") + " " + getTag();

        // Only the first extra occurrence (maxCount + 1) is reported; a maxCount of 0 or less
        // means no upper limit.
        if ((getMaxCount() > 0) && (occurrence == (getMaxCount() + 1)))
            errorSummary.addError(32, message + " has more occurences that allowed by schema (" + getMaxCount() + ")", segmentIndex, segmentTag, "000", ((getType() == 2) ? "4" : "5"), "", 0, elementIndex, componentIndex);
        else if (occurrence < getMinCount())
            errorSummary.addError(33, message + " has fewer occurences that allowed by schema (" + getMinCount() + ")", segmentIndex, segmentTag, "000", ((getType() == 2) ? "I7" : "I8"), "", 0, elementIndex, componentIndex);
    }

    @Override
    public String toString() {
        return getTagPrefix()+"["+getMinCount()+","+getMaxCount()+"]";
    }
}
