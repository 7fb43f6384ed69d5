/*
 * Wraps a text into pages that fit the widget and shows one page at a time above a "<< n / m >>"
 * label. setText wraps the text, sizes the pages and resets to page 1. prevPage and nextPage move
 * within 1..pageCount. Each of these rebuilds the label through updateLabel, which paint then
 * draws centred on its slash.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedText extends Widget2 {
    private String[] lines = null;
    private StringBuffer pageLabel = new StringBuffer();
    private int pageCount = 1;
    private int currentPage = 1;
    private int linesPerPage = 0;
    private int labelWidth = 0;

    public PagedText() {
        super(1);
    }

    public final void setText(String text) {
        this.lines = GameUtil.wrapText(text, GameUtil.font, this.width);
        // A new text opens at its first page.
        this.currentPage = 1;
        // One line height plus 4 pixels is reserved for the label. For example, height 100 and
        // fontHeight 16 give (100 - 20) / 16 = 5 lines, and 12 lines then make 12 / 5 = 2 pages
        // plus 1 for the remainder, so 3 pages. The height must fit at least one text line.
        this.linesPerPage = (this.height - GameUtil.fontHeight - 4) / GameUtil.fontHeight;
        this.pageCount = this.lines.length / this.linesPerPage;
        if(this.lines.length % this.linesPerPage != 0) {
            ++this.pageCount;
        }

        this.updateLabel();
    }

    public final void prevPage() {
        // Clamped at page 1, so calling this on the first page only redraws the label.
        this.currentPage = Math.max(this.currentPage - 1, 1);
        this.updateLabel();
    }

    public final void nextPage() {
        this.currentPage = Math.min(this.currentPage + 1, this.pageCount);
        this.updateLabel();
    }

    private void updateLabel() {
        this.pageLabel.delete(0, this.pageLabel.length());
        this.labelWidth = 0;
        if(this.currentPage > 1) {
            this.pageLabel.append("<< ");
        }

        this.pageLabel.append(this.currentPage);
        this.pageLabel.append(" / ");
        this.pageLabel.append(this.pageCount);
        // The "<<" and ">>" markers appear only when a previous or next page exists, for example
        // "<< 2 / 3 >>".
        if(this.currentPage < this.pageCount && this.pageCount != 1) {
            this.pageLabel.append(" >>");
        }

        // width of the part before the slash, so the slash lands at the center
        int slashIndex = this.pageLabel.toString().indexOf("/");
        String prefix = this.pageLabel.toString().substring(0, slashIndex);
        this.labelWidth = GameUtil.font.stringWidth(prefix);
    }

    public final void paint(Graphics graphics, int x, int y) {
        if(this.lines == null) {
            return;
        }

        int textX = x + 5;
        int lineIndex = (this.currentPage - 1) * this.linesPerPage;

        int row;
        for(row = 0; lineIndex < this.lines.length && row < this.linesPerPage; ++row) {
            // A null entry is skipped but still takes up its row.
            if(this.lines[lineIndex] != null) {
                GameUtil.drawColoredText(graphics, 16449448, this.lines[lineIndex], textX, y + row * GameUtil.fontHeight, 0x10 | 4);
            }

            ++lineIndex;
        }

        if(this.pageLabel != null && this.pageLabel.length() != 0) {
            // Shifting left by the prefix width puts the slash at the horizontal centre.
            int labelOffset = (this.width >> 1) - this.labelWidth;
            GameUtil.drawOutlinedText(graphics, Palette.paletteText[1], Palette.paletteText[2], this.pageLabel.toString(), x + labelOffset, y + this.height - GameUtil.fontHeight - 2, 0x10 | 4);
        }
    }
}
