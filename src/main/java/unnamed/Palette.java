/*
 * Shared RGB color tables, read by position through this interface's constants. For example,
 * PagedText outlines its page label with paletteText[1] and fills it with paletteText[2].
 */
package unnamed;

public interface Palette {
    int[] paletteFrame = new int[]{0x6B5B44, 16777215, 0x6B5B44};
    int[] paletteBackground = new int[]{0x3D8073, 0x8CC892, 0xFAFFA8};
    int[] paletteBorder = new int[]{0x13352E, 0x3D8073, 0x8CC892};
    int[] paletteText = new int[]{-1, 0x13352E, 0xFAFFA8, 0x6D798A};
    int[] paletteButton = new int[]{0x486E66, 0xE1F7BA};
    int[] paletteLabel = new int[]{0x965B31, 0xF5CAAB};
    int[] paletteScore = new int[]{0xD4FFC3, 0x6ACE74, 0x19062, 0x382D};
    int[] paletteHint = new int[]{0xF1D3F6, 0xB300FD, 0x8E00F0, 0x410598};
    int[] paletteAlert = new int[]{0xF6F4D3, 0xFDCA00, 0xF0A400, 0x984D05};
    int[] paletteMenu = new int[]{0xEFCFD3, 0xFF8A8A, 0xFF3008, 0xA41A01};
    int[] paletteTitle = new int[]{0xBEEFFF, 0x3FD6FC, 0x90FF, 0x14DA3};
}
