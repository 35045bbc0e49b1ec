package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHudConfig;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class CasterHudConfigScreen extends Screen {
    private final Page page;
    private int scroll = 0;
    private int hScroll = 0;
    private int maxContentY = 0;

    private void message(String message){Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null)mc.f_91074_.m_5661_(Component.m_237113_(message),false);}
    /**
     * True for anything that overlaps the content band, even partly.
     */
    private boolean visibleContent(int y, int h){return y + h >= contentY() && y <= contentBottom();}
    private boolean inside(double mx,double my,int x,int y,int w,int h){return mx>=x&&mx<=x+w&&my>=y&&my<=y+h;}
    /**
     * maxContentY is an absolute y coordinate, so this is how far the lowest content extends past
     * the visible bottom. It is zero when everything fits.
     */
    private int maxScroll(){return Math.max(0,maxContentY-contentBottom());}
    private int maxHorizontalScroll(){return Math.max(0,contentLayoutW()-contentW());}
    private int contentLayoutW(){
        int min=switch(page){
            case GLOBAL->CasterHudConfig.get().matchMode() == CasterHudConfig.MatchMode.CUSTOM ? 1120 : 760;
            case TEAMS->900;
            case SCORES->980;
            case LAYOUT,MARKERS->760;
            default->720;
        };
        // Never narrower than the visible area, so maxHorizontalScroll() stays at zero or above.
        // Custom match mode needs the widest layout.
        return Math.max(contentW(), min);
    }
    /**
     * The horizontal bar sits 18 px above the content top, outside the vertical scroll area.
     */
    private int horizontalScrollbarY(){return contentY()-18;}
    private void updateHorizontalScrollFromMouse(double mx){
        int max=maxHorizontalScroll();
        // Resets the offset when everything fits, so a stale offset cannot survive a resize.
        if(max<=0){hScroll=0;return;}
        int x=contentX(),w=Math.max(40,contentW()-36);
        // Maps the pointer across a track of contentW()-36 pixels, never under 40. With max=200
        // and w=400, a pointer 100 px in gives 0.25, so hScroll becomes 50. The result is clamped
        // to 0..max.
        float frac=(float)((mx-x)/Math.max(1.0,w));
        hScroll=Math.max(0,Math.min(max,Math.round(max*frac)));
    }

    /**
     * The 10 and 8 px minimum offsets keep the panel off the window edge. On very small windows
     * the 360x260 minimum size wins, and the panel can extend past the screen.
     */
    private int panelX(){return Math.max(10,(f_96543_-panelW())/2);}private int panelY(){return Math.max(8,(f_96544_-panelH())/2);}
    private int panelW(){return Math.max(360,Math.min(f_96543_-20,1280));}private int panelH(){return Math.max(260,Math.min(f_96544_-16,720));}
    /**
     * Content starts after a 150 px strip plus 24 px of padding.
     */
    private int contentX(){return panelX()+150+24;}private int contentY(){return panelY()+58;}
    private int contentW(){return panelW()-150-88;}private int contentH(){return panelH()-90;}
    private int contentBottom(){return panelY()+panelH()-44;}

    /**
     * Returns the y just below the last line, at 12 px per line. The wrap width is floored at 20.
     */
    private int drawWrapped(GuiGraphics g,String text,int x,int y,int width,int color){
        int yy=y;for(FormattedCharSequence line:f_96547_.m_92923_(Component.m_237113_(text),Math.max(20,width))){g.m_280649_(f_96547_,line,x,yy,color,false);yy+=12;}return yy;
    }
    /**
     * Reserves the width of "..." so the shortened text plus the ellipsis still fits. If width is
     * narrower than the ellipsis, the result is just "...".
     */
    private String trim(String text,int width){if(f_96547_.m_92895_(text)<=width)return text;return f_96547_.m_92834_(text,Math.max(0,width-f_96547_.m_92895_("..."))) + "...";}
    /**
     * Any language code starting with "en" shows English. Every other code falls back to Chinese.
     */
    private boolean en(){return CasterHudConfig.get().language().toLowerCase(Locale.ROOT).startsWith("en");}
    private String t(String zh,String en){return en()?en:zh;}
    private static String hex(int argb){return String.format("#%08X",argb);}
    /**
     * Six hex digits get an opaque alpha: "FF8800" gives 0xFFFF8800. Longer input is parsed as a
     * long and cast, so eight digits such as "80FF0000" keep their own alpha without overflowing
     * an int. A null, empty or malformed value returns the fallback.
     */
    private static int parseColor(String value,int fallback){String s=value==null?"":value.trim().replace("#","");try{return s.length()==6?0xFF000000|Integer.parseUnsignedInt(s,16):(int)Long.parseLong(s,16);}catch(RuntimeException ignored){return fallback;}}
    // Nearest vanilla chat colour name by squared RGB distance.
    private static String colorName(int rgb){String[]n={"black","dark_blue","dark_green","dark_aqua","dark_red","dark_purple","gold","gray","dark_gray","blue","green","aqua","red","light_purple","yellow","white"};int[]c={0,0xAA,0xAA00,0xAAAA,0xAA0000,0xAA00AA,0xFFAA00,0xAAAAAA,0x555555,0x5555FF,0x55FF55,0x55FFFF,0xFF5555,0xFF55FF,0xFFFF55,0xFFFFFF};int r=(rgb>>16)&255,g=(rgb>>8)&255,b=rgb&255;int best=15,diff=Integer.MAX_VALUE;for(int i=0;i<c.length;i++){int dr=r-((c[i]>>16)&255),dg=g-((c[i]>>8)&255),db=b-(c[i]&255),d=dr*dr+dg*dg+db*db;if(d<diff){diff=d;best=i;}}return n[best];}

    private enum Page { INTRO("模组介绍","About"), INFO("信息总览","Overview"), TEAMS("队伍设置","Teams"), SCORES("分数配置","Scores"), SCORE_POOL("积分池","Score Pool"), GLOBAL("全局配置","Global"), LAYOUT("界面配置","Layout"), MARKERS("队友标记","Markers"), EXTRA("拓展设置","Advanced");
        private final String zh,en; Page(String zh,String en){this.zh=zh;this.en=en;} private String label(boolean e){return e?en:zh;} }
    private enum TeamAction {
        CREATE("一键创建当前队伍","Create Current Teams"),
        REMOVE("一键清除当前队伍","Remove Current Teams"),
        CLEAR_MEMBERS("清除当前队伍成员","Clear Current Team Members");
        private final String zh,en;TeamAction(String zh,String en){this.zh=zh;this.en=en;}
        private String label(boolean e){return e?en:zh;}
    }
    private enum CustomOutcome { WIN, DRAW, LOSE; private CustomOutcome next(){return switch(this){case WIN->DRAW;case DRAW->LOSE;case LOSE->WIN;};} private String label(boolean e){return e?(switch(this){case WIN->"Win";case DRAW->"Draw";case LOSE->"Lose";}):(switch(this){case WIN->"获胜";case DRAW->"平局";case LOSE->"失败";});} private String winner(String a,String b){return switch(this){case WIN->a;case DRAW->"draw";case LOSE->b;};} }
    /**
     * Only scrollable buttons move with scroll and hScroll. Fixed ones keep their base position.
     */
    private record UiButton(Supplier<String> labelSupplier,int x,int baseY,int width,int height,boolean scrollable,boolean active,Runnable action,boolean selected){private String label(){return labelSupplier.get();}private int x(int hScroll){return scrollable?x-hScroll:x;}private int y(int scroll){return scrollable?baseY-scroll:baseY;}}
    private record TextField(String key,String label,EditBox box,int baseX,int baseY,int height,boolean editable,boolean stacked){}
    private record TallTextField(String key,String label,MultiLineEditBox box,int baseX,int baseY,int height,boolean editable){}
    private enum SuggestionKind { NONE, OBJECTIVE, CRITERIA, TEAM, HOLDER, POOL_EVENT, ENTITY_CONDITION, POOL_TARGET, COMMAND }
    private record SuggestionBinding(EditBox box, SuggestionKind kind){}
    private record TallSuggestionBinding(MultiLineEditBox box, SuggestionKind kind){}
    private record SuggestionPopup(EditBox box, MultiLineEditBox tallBox, List<String> values, int x, int y, int w, int rowH, boolean tall){}
    private static final class Toggle{private final String key,label;private final int x,baseY;private boolean value;private Toggle(String key,String label,boolean value,int x,int baseY){this.key=key;this.label=label;this.value=value;this.x=x;this.baseY=baseY;}}
    private record ScoreLayout(int labelX,int labelW,int objectiveX,int objectiveW,int criteriaX,int criteriaW,int cardX,int topX,int obsX,int deleteX,int rowRight){}
    private static final class ScoreRow{private final int index;private final EditBox labelBox,objectiveBox,criteriaBox;private final int baseY,labelX,objectiveX,criteriaX;private boolean playerCard,topBar,obs;private ScoreRow(int index,EditBox labelBox,EditBox objectiveBox,EditBox criteriaBox,boolean playerCard,boolean topBar,boolean obs,int baseY,int labelX,int objectiveX,int criteriaX){this.index=index;this.labelBox=labelBox;this.objectiveBox=objectiveBox;this.criteriaBox=criteriaBox;this.playerCard=playerCard;this.topBar=topBar;this.obs=obs;this.baseY=baseY;this.labelX=labelX;this.objectiveX=objectiveX;this.criteriaX=criteriaX;}}
    private static final class ScorePoolRuleRow{private int index;private CasterHudConfig.ScorePoolRule rule;private int baseY;private ScorePoolRuleRow(int index,CasterHudConfig.ScorePoolRule rule,int baseY){this.index=index;this.rule=rule;this.baseY=baseY;}}
    private record ConfirmDialog(String title,List<String> commands,String note,Runnable after){}

}
