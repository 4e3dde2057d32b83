/*
 * Holds one frame of an image: its place, anchor, size and hit box, filled from a ten-short record
 * by setData. The drawing and box methods take a direction whose bit 2 mirrors horizontally by
 * negating x and its extent, and whose bit 1 mirrors vertically; fillBox also reads bit 4, which
 * swaps the two axes. draw draws the base image for direction 0, or a pre-flipped image from
 * images[direction-1], clipped to the frame rectangle. The static helpers flip, reverse or rotate
 * pixel buffers for those pre-flipped images, and loadFrames gives one loaded image set to several
 * sprites.
 */
package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Entity {
    public short x, y;
    /**
     * Offset of the frame's top-left within the whole image; draw subtracts it so that only the
     * frame region lands inside the clip.
     */
    short anchorX, anchorY;
    /**
     * offsetX and offsetY place the hit box relative to x, y.
     */
    public short width, height, offsetX, offsetY;
    public short hitWidth, hitHeight;
    /**
     * Nonzero when bit 15 of record entry 8 is set; setData leaves it at -1 in that case.
     */
    public byte mirrored;
    byte flags;

    /**
     * Keeps the low two bits and swaps values 1 and 2, leaving 0 and 3 unchanged: 6 → 2 → 1.
     */
    static int mirrorFlip(int p_direction) {
        int v_direction = p_direction & 3;
        if (v_direction == 2) {
            v_direction = 1;
        }
         else {
            if (v_direction == 1) {
                v_direction = 2;
            }
        }
        return v_direction;
    }

    void setFlags(int p_flags) {
        // The low two bits are kept as they are; bit 2 sets both of them.
        flags = (byte) (p_flags & 0x3);
        if ((p_flags & 0x4) != 0x0) {
            flags = (byte) (flags | 0x3);
        }
    }

    public int getWidth(int p_unused) {
        return this.width;
    }

    public int getHeight(int p_unused) {
        return this.height;
    }

    /**
     * With bit 2 set, the hit box is mirrored about x 0: x 10, offsetX 2 and hitWidth 8 give -20,
     * so the box spans -20 to -12, the mirror of 12 to 20.
     */
    public final int getDrawX(int p_flags) {
        return ((p_flags & 0x2) == 0x0)
                ? (this.x + this.offsetX)
                : -(this.x + this.offsetX + this.hitWidth);
    }

    public final int getDrawY(int p_flags) {
        return ((p_flags & 0x1) == 0x0)
                ? (this.y + this.offsetY)
                : -(this.y + this.offsetY + this.hitHeight);
    }

    public final int getHitWidth(int p_flags) {
        return this.hitWidth;
    }

    public final int getHitHeight(int p_flags) {
        return this.hitHeight;
    }

    /**
     * Flags 0 takes the plain path. Without bit 4 the result matches getDrawX and getDrawY. With
     * bit 4 the axes swap: bit 1 mirrors the new x, taken from y, and bit 2 mirrors the new y,
     * taken from x, and width and height trade places. The box is filled and shifted by p_dx, p_dy
     * even when it is empty; only the return value reports whether it has area.
     */
    public boolean fillBox(Hitbox p_out, int p_dx, int p_dy, int p_flags) {
        if (p_flags == 0x0) {
            p_out.x = this.x + this.offsetX;
            p_out.y = this.y + this.offsetY;
            p_out.w = this.hitWidth;
            p_out.h = this.hitHeight;
        }
         else if ((p_flags & 0x4) == 0x0) {
            p_out.x = ((p_flags & 0x2) == 0x0)
                    ? (this.x + this.offsetX)
                    : -(this.x + this.offsetX + this.hitWidth);
            p_out.y = ((p_flags & 0x1) == 0x0)
                    ? (this.y + this.offsetY)
                    : -(this.y + this.offsetY + this.hitHeight);
            p_out.w = this.hitWidth;
            p_out.h = this.hitHeight;
        }
         else {
            p_out.x = ((p_flags & 0x1) == 0x0)
                    ? (this.y + this.offsetY)
                    : -(this.y + this.offsetY + this.hitHeight);
            p_out.y = ((p_flags & 0x2) == 0x0)
                    ? (this.x + this.offsetX)
                    : -(this.x + this.offsetX + this.hitWidth);
            p_out.w = this.hitHeight;
            p_out.h = this.hitWidth;
        }
        p_out.tag = -1;
        // Type 3 marks an unmirrored frame and 4 a mirrored one.
        p_out.type = (this.mirrored == 0x0) ? 3 : 4;
        p_out.x += p_dx;
        p_out.y += p_dy;
        return this.hitWidth > 0x0 && this.hitHeight > 0x0;
    }

    /**
     * Returns 1 when the hit box has area and 0 otherwise; it writes p_boxes[0] only when it
     * returns 1 and the array has at least one slot.
     */
    public int collectBoxes(int p_flags, Hitbox[] p_boxes, int p_offset) {
        int v_visible = 
                this.hitWidth > 0x0 && this.hitHeight > 0x0 ? 0x1 : 0x0;
        if ((v_visible == 0x1 && p_boxes.length >= 0x1)) {
            Hitbox v_box = p_boxes[0];
            this.fillBox(v_box, 0x0, 0x0, p_flags);
        }
        return v_visible;
    }

    /**
     * Writes x, y, width, height and tag -1 into the first five entries, and only when the box has
     * area and p_out holds at least five ints.
     */
    public int getBoxArray(int p_flags, int[] p_out, int p_offset) {
        int v_visible = 
                this.hitWidth > 0x0 && this.hitHeight > 0x0 ? 0x1 : 0x0;
        if ((v_visible == 0x1 && p_out.length >= 0x5)) {
            p_out[0] = this.getDrawX(p_flags);
            p_out[1] = this.getDrawY(p_flags);
            p_out[2] = this.getHitWidth(p_flags);
            p_out[3] = this.getHitHeight(p_flags);
            p_out[4] = -1;
        }
        return v_visible;
    }

    public int isVisible() {
        return this.hitWidth > 0x0 && this.hitHeight > 0x0 ? 0x1 : 0x0;
    }

    public int getType() {
        return 0x0;
    }

    /**
     * Mode 3 flips both ways, which for a full pitch × rows buffer equals reversing the whole
     * array, so that single pass is used. Otherwise bit 2 mirrors each row left to right and bit 1
     * swaps rows top to bottom.
     */
    static void flipInts(int[] p_buffer, int p_pitch, int p_rows, 
                         int p_mode) {
        if (p_mode == 0x3) {
            Sprite.reverseInts(p_buffer, p_pitch, p_rows);
        }
         else {
            if ((p_mode & 0x2) != 0x0) {
                Sprite.flipRowsInts(p_buffer, p_pitch, p_rows);
            }
            if ((p_mode & 0x1) != 0x0) {
                Sprite.flipColumnsInts(p_buffer, p_pitch, p_rows);
            }
        }
    }

    /**
     * Swaps from both ends toward the middle; with an odd length the centre element stays put.
     * Pitch and rows are not read.
     */
    static void reverseInts(int[] p_buffer, int p_pitch, int p_rows) {
        int v_last = p_buffer.length - 0x1;
        for (int v_first = 0x0; v_first < v_last; ++v_first, --v_last) {
            int v_temp = p_buffer[v_first];
            p_buffer[v_first] = p_buffer[v_last];
            p_buffer[v_last] = v_temp;
        }
    }

    /**
     * Swaps pitch/2 pairs in each row, so for pitch 5 it swaps 0↔4 and 1↔3 and leaves the middle
     * column.
     */
    static void flipRowsInts(int[] p_buffer, int p_pitch, int p_rows) {
        for (int v_r = 0x0, v_base = 0x0; v_r < p_rows; ++v_r, 
                 v_base += p_pitch) {
            int v_left = v_base;
            int v_right = v_base + p_pitch - 0x1;
            for (int v_j = 0x0; v_j < p_pitch >>> 0x1; ++v_j) {
                int v_temp = p_buffer[v_left];
                p_buffer[v_left] = p_buffer[v_right];
                p_buffer[v_right] = v_temp;
                ++v_left;
                --v_right;
            }
        }
    }

    /**
     * Swaps each column's top and bottom entries, moving inward; with one row or none the inner
     * loop never runs.
     */
    static void flipColumnsInts(int[] p_buffer, int p_pitch, int p_rows) {
        for (int v_x = 0x0; v_x < p_pitch; ++v_x) {
            for (int v_top = v_x, v_bottom = v_top + p_pitch * (p_rows - 0x1); 
                    v_top < v_bottom; v_top += p_pitch, v_bottom -= p_pitch) {
                int v_temp = p_buffer[v_top];
                p_buffer[v_top] = p_buffer[v_bottom];
                p_buffer[v_bottom] = v_temp;
            }
        }
    }

    // Returns a copy of the pixel block turned by a quarter turn.
    static int[] rotateInts(int[] p_buffer, int p_pitch, int p_rows) {
        Resources.freeMemory();
        int v_len = p_rows * p_pitch;
        int[] v_rotated = new int[v_len];
        for (int v_i = 0x0, v_base = 0x0; v_i < p_rows; ++v_i, 
                 v_base += p_pitch) {
            int v_j = p_rows - 0x1;
            for (int v_k = 0x0; v_k < p_pitch; ++v_k) {
                v_rotated[v_j - v_i] = p_buffer[v_base + v_k];
                v_j += p_rows;
            }
        }
        return v_rotated;
    }

    /**
     * Byte versions of the int helpers above, with the same mode bits and the same in-place swaps.
     */
    static void flipBytes(byte[] p_buffer, int p_pitch, int p_rows, 
                          int p_mode) {
        if (p_mode == 0x3) {
            Sprite.reverseBytes(p_buffer, p_pitch, p_rows);
        }
         else {
            if ((p_mode & 0x2) != 0x0) {
                Sprite.flipRowsBytes(p_buffer, p_pitch, p_rows);
            }
            if ((p_mode & 0x1) != 0x0) {
                Sprite.flipColumnsBytes(p_buffer, p_pitch, p_rows);
            }
        }
    }

    static void reverseBytes(byte[] p_buffer, int p_pitch, int p_rows) {
        int v_last = p_buffer.length - 0x1;
        for (int v_first = 0x0; v_first < v_last; ++v_first, --v_last) {
            byte v_temp = p_buffer[v_first];
            p_buffer[v_first] = p_buffer[v_last];
            p_buffer[v_last] = v_temp;
        }
    }

    static void flipRowsBytes(byte[] p_buffer, int p_pitch, int p_rows) {
        for (int v_r = 0x0, v_base = 0x0; v_r < p_rows; ++v_r, 
                 v_base += p_pitch) {
            int v_left = v_base;
            int v_right = v_base + p_pitch - 0x1;
            for (int v_j = 0x0; v_j < p_pitch >>> 0x1; ++v_j) {
                byte v_temp = p_buffer[v_left];
                p_buffer[v_left] = p_buffer[v_right];
                p_buffer[v_right] = v_temp;
                ++v_left;
                --v_right;
            }
        }
    }

    static void flipColumnsBytes(byte[] p_buffer, int p_pitch, int p_rows) {
        for (int v_x = 0x0; v_x < p_pitch; ++v_x) {
            for (int v_top = v_x, v_bottom = v_top + p_pitch * (p_rows - 0x1); 
                    v_top < v_bottom; v_top += p_pitch, v_bottom -= p_pitch) {
                byte v_temp = p_buffer[v_top];
                p_buffer[v_top] = p_buffer[v_bottom];
                p_buffer[v_bottom] = v_temp;
            }
        }
    }

    static private int initialSeed = 0xd8e4;
    Image image;
    Image[] images;
    
    /**
     * Works out the frame rectangle on screen, mirrored by the same direction bits as getDrawX,
     * and intersects it with the current clip. For example, clip x 0 to 100 and a 30-wide frame at
     * x -10 give clip x 0, width 20. Nothing is drawn when the intersection is empty.
     */
    public void draw(Graphics p_g, int p_x, int p_y, int p_direction) {
        int v_x = p_x + ((p_direction & 0x2) == 0x0 
                ? this.x
                : -(this.x + this.width));
        int v_y = p_y + ((p_direction & 0x1) == 0x0
                ? this.y
                : -(this.y + this.height));
        int v_screenX = p_g.getClipX();
        int v_screenY = p_g.getClipY();
        int v_screenW = p_g.getClipWidth();
        int v_screenH = p_g.getClipHeight();
        int v_clipX = v_x;
        int v_clipY = v_y;
        int v_clipW = this.width;
        int v_clipH = this.height;
        if (v_clipX < v_screenX) {
        	v_clipW -= v_screenX - v_clipX;
        	v_clipX = v_screenX;
        }
        if (v_clipY < v_screenY) {
            v_clipH -= v_screenY - v_clipY;
            v_clipY = v_screenY;
        }
        if (v_clipX + v_clipW > v_screenX + v_screenW) {
        	v_clipW = v_screenX + v_screenW - v_clipX;
        }
        if (v_clipY + v_clipH > v_screenY + v_screenH) {
            v_clipH = v_screenY + v_screenH - v_clipY;
        }
        if ((v_clipW <= 0x0 || v_clipH <= 0x0)) {
        }
         else {
            p_g.setClip(v_clipX, v_clipY, v_clipW, v_clipH);
            // The image is placed so that the frame region lands on the clip. When mirrored, the
            // frame's position in the flipped image is anchor + width - image width, measured from
            // the other side.
            int v_anchorX = v_x + ((p_direction & 0x2) == 0x0 
                    ? -this.anchorX
                    : this.anchorX + this.width 
                            - this.image.getWidth());
            int v_anchorY = v_y + ((p_direction & 0x1) == 0x0
                    ? -this.anchorY
                    : this.anchorY + this.height 
                            - this.image.getHeight());

            // Direction 1 to 3 selects images[0] to images[2], the three-entry array that
            // loadFrames stores.
            p_g.drawImage(p_direction == 0 
                    ? this.image
                    : this.images[p_direction-1], 
                    v_anchorX, v_anchorY, Graphics.TOP | Graphics.LEFT);
            // Restores the caller's clip, so later drawing is not limited to this frame.
            p_g.setClip(v_screenX, v_screenY, v_screenW, v_screenH);
        }
    }

    /**
     * The same Image and the same images array object are stored in every sprite in p_sprites, so
     * all of them draw from one loaded image set.
     */
    static void loadFrames(Sprite[] p_sprites, int p_index, byte[] p_buffer, 
                           DataInputStream p_stream) {
        Image[] v_images = new Image[3];
        Image v_baseImage = 
                Resources.loadImage(p_index, p_buffer, v_images, p_stream);
        for (int v_i = 0x0; v_i < p_sprites.length; ++v_i) {
            p_sprites[v_i].image = v_baseImage;
            p_sprites[v_i].images = v_images;
        }
    }

    /**
     * Record layout: x, y, anchorX, anchorY, width, height, offsetX, offsetY, then hit width in
     * bits 0 to 14 of entry 8 with the mirror flag in bit 15, then hit height.
     */
    void setData(short[] p_frameData) {
        this.x = p_frameData[0x0];
        this.y = p_frameData[0x1];
        this.anchorX = p_frameData[0x2];
        this.anchorY = p_frameData[0x3];
        this.width = p_frameData[0x4];
        this.height = p_frameData[0x5];
        this.offsetX = p_frameData[0x6];
        this.offsetY = p_frameData[0x7];
        this.hitWidth = (short) (p_frameData[0x8] & 0x7fff);
        this.hitHeight = p_frameData[0x9];
        // The short is sign-extended before the shift, so a set bit gives 0x1FFFF and the byte
        // cast makes it -1. For example, 0x8010 gives hitWidth 16 and mirrored -1.
        this.mirrored = (byte) (p_frameData[0x8] >>> 0xf);
    }

    Sprite() {
    }
}
