/*
 * Draws a caster HUD from the latest match state held by ClientMatchCache. On screen it shows a
 * score bar at the top and one panel per team with each player's health and extras. In the world
 * it draws floating panels over teammates. Three Forge handlers drive it: the GUI overlay handler
 * draws the screen panels after the hotbar, the level-stage handler draws the world markers after
 * entities, and the tick handler opens the config screen. Both drawing handlers read a new
 * CasterHudConfig snapshot on every call. They stop when the HUD is disabled, when a checked
 * client field is null or true, or when the cached state is not fresh.
 */
package com.telrelin.casterhud.client;

import com.telrelin.casterhud.CasterHud;
import com.telrelin.casterhud.CasterHudConfig;
import com.telrelin.casterhud.network.MatchStatePacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = CasterHud.MOD_ID, value = Dist.CLIENT)
public final class CasterHudClient {
    /**
     * Health cap for the bars.
     */
    private static final int MAX_HP = 20;
    /**
     * Player uuids are compared against this value. A row whose uuid matches gets no GUI avatar,
     * and the player gets no world marker.
     */
    private static final UUID EMPTY_UUID = new UUID(0L, 0L);

    /**
     * Private so the class is never instantiated; every member is static and reached through the
     * event bus or from other members.
     */
    private CasterHudClient() {
    }

    /**
     * Runs once per GUI overlay layer, so the method filters for a single layer below.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Drawing only after the hotbar layer makes the HUD render once per frame instead of once
        // per overlay layer.
        if (!VanillaGuiOverlay.HOTBAR.id().equals(event.getOverlay().id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        // Besides the config switch, this bails out on the same client-field checks that
        // onRenderLevel uses, so both handlers hide together.
        if (!config.enabled() || minecraft.f_91066_.f_92062_ || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Stale or missing data shows a centred waiting hint instead of the panels. The hint
        // language comes from the config here, while drawTopInfo takes its language from the
        // server state.
        if (!ClientMatchCache.fresh()) {
            boolean english = config.language().toLowerCase(Locale.ROOT).startsWith("en");
            drawHint(graphics, minecraft, english
                    ? "Waiting for DoggieCasterHud server data..."
                    : "\u7b49\u5f85\u670d\u52a1\u7aef DoggieCasterHud \u6570\u636e...");
            return;
        }

        MatchStatePacket state = ClientMatchCache.latest();
        // An empty red list with a non-empty blue list still draws both team panels. The empty
        // team shows the "No players" card.
        boolean hasRed = !state.red().isEmpty();
        boolean hasBlue = !state.blue().isEmpty();
        if (!hasRed && !hasBlue) {
            return;
        }

        // Order matters for overlap: the top bar is drawn first, then red, then blue, so a later
        // panel covers an earlier one where they overlap.
        drawTopInfo(graphics, minecraft, config, state);
        drawConfiguredTeam(graphics, minecraft, config, state.redDisplayName(), state.red(), state.redColor(), config.redX(), config.redY());
        drawConfiguredTeam(graphics, minecraft, config, state.blueDisplayName(), state.blue(), state.blueColor(), config.blueX(), config.blueY());
    }

    /**
     * The I key opens the config screen, but only while no other screen is open.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Checking only in the END phase runs the key test once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END && minecraft.f_91080_ == null && CasterHudKeyMappings.CONFIG.m_90859_()) {
            minecraft.m_91152_(new CasterHudConfigScreen());
        }
    }

    /**
     * Fires for several level stages; only one is used.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        CasterHudConfig.Snapshot config = CasterHudConfig.get();
        if (!config.enabled() || minecraft.f_91066_.f_92062_ || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // Unlike the overlay handler, stale data draws nothing here: there is no world-space hint.
        if (!ClientMatchCache.fresh()) {
            return;
        }

        MatchStatePacket state = ClientMatchCache.latest();
        if (config.teammateMarkers()) {
            drawWorldTeammateMarkers(event, minecraft, config, state);
        }
    }

    /**
     * Lays out the score bar in local units starting at 0,0, then places and scales it through the
     * pose stack. Team names and totals sit in coloured side blocks, and the middle column shows
     * rounds to win, the victory condition and the timer. Per-round scores sit under each side.
     */
    private static void drawTopInfo(GuiGraphics graphics, Minecraft minecraft, CasterHudConfig.Snapshot config, MatchStatePacket state) {
        boolean english = state.language().toLowerCase(Locale.ROOT).startsWith("en");
        String leftName = state.redDisplayName();
        String rightName = state.blueDisplayName();
        String leftScore = Integer.toString(state.redScore());
        String rightScore = Integer.toString(state.blueScore());
        // Rounds to win is shown as at least 1, so a zero or negative value from the server
        // displays as "1".
        String center = Integer.toString(Math.max(1, state.matchWinRounds()));
        String time = state.timeValue();
        // The server-provided label wins; a blank one falls back to the configured label.
        String roundLabel = state.roundScoreLabel().isBlank() ? config.roundScoreLabel() : state.roundScoreLabel();
        // The scale never drops below 0.25. Example: topScale 1.0 with GUI scale 4 and
        // auto-scaling on gives 1.0 * 0.75 = 0.75.
        float scale = Math.max(0.25F, config.topScale() * guiScaleCompensation(minecraft, config));
        // The bar width is 45% of the GUI width, expressed in local units so it stays the same on
        // screen after scaling, and clamped to 360..620. Example: GUI width 960 at scale 1 gives
        // 432; at scale 0.5 it would be 864, clamped to 620.
        int contentWidth = Math.max(360, Math.min(620, Math.round(graphics.m_280182_() * 0.45F / scale)));
        // The extra 16 units make room for the timer row drawn at y 70, only when that row will
        // actually be drawn.
        int contentHeight = state.timerVisible() && !time.isBlank() ? 94 : 78;
        int x = resolveCenteredX(graphics.m_280182_(), contentWidth, scale, config.topX());
        int y = config.topY();
        // The opacity is clamped to 0.05..1 before it becomes an alpha byte, so the background
        // never becomes fully transparent.
        int bg = withAlpha(config.backgroundColor(), Math.round(255.0F * clamp(config.topOpacity(), 0.05F, 1.0F)));
        PoseStack pose = graphics.m_280168_();

        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);

        fill(graphics, 0, 0, contentWidth, contentHeight, bg);
        // The middle column starts as a third of the width, clamped to 130..190. The sides split
        // the rest but are at least 112 wide.
        int midW = Math.max(130, Math.min(190, contentWidth / 3));
        int sideW = Math.max(112, (contentWidth - midW) / 2);
        int midX = sideW;
        // Recomputing midW makes the two sides plus the middle exactly fill contentWidth, which
        // absorbs the odd unit from integer halving. Example: width 433 gives midW 144 and sideW
        // 144, then midW becomes 433 - 288 = 145.
        midW = contentWidth - sideW * 2;

        graphics.m_280509_(0, 0, sideW, 34, withAlpha(state.redColor(), 195));
        graphics.m_280509_(contentWidth - sideW, 0, contentWidth, 34, withAlpha(state.blueColor(), 195));
        graphics.m_280509_(midX, 0, midX + midW, contentHeight, 0xD0060A10);
        graphics.m_280509_(0, 34, contentWidth, 35, 0x55343D4A);

        // Both names are trimmed to sideW - 62 so they leave room for the score, which is
        // right-aligned 14 units inside the side block.
        graphics.m_280056_(minecraft.f_91062_, trim(minecraft, leftName, sideW - 62), 10, 12, config.textColor(), false);
        graphics.m_280056_(minecraft.f_91062_, leftScore, sideW - minecraft.f_91062_.m_92895_(leftScore) - 14, 12, config.textColor(), false);

        graphics.m_280056_(minecraft.f_91062_, rightScore, contentWidth - sideW + 14, 12, config.textColor(), false);
        // The right name is trimmed once for drawing and again for measuring, so it ends up
        // right-aligned 10 units from the bar's right edge.
        graphics.m_280056_(minecraft.f_91062_, trim(minecraft, rightName, sideW - 62), contentWidth - minecraft.f_91062_.m_92895_(trim(minecraft, rightName, sideW - 62)) - 10, 12, config.textColor(), false);

        graphics.m_280137_(minecraft.f_91062_, english ? "Rounds To Win" : "\u80dc\u5229\u6240\u9700\u56de\u5408", contentWidth / 2, 10, config.mutedColor());
        graphics.m_280137_(minecraft.f_91062_, center, contentWidth / 2, 26, config.textColor());

        String condition = state.victoryCondition().isBlank() ? roundLabel : state.victoryCondition();
        graphics.m_280137_(minecraft.f_91062_, trim(minecraft, condition, midW - 10), contentWidth / 2, 45, config.mutedColor());

        String roundPrefix = english ? "This round " : "\u672c\u56de\u5408";
        String leftRound = roundPrefix + roundLabel + ": " + state.redRoundScore();
        String rightRound = roundPrefix + roundLabel + ": " + state.blueRoundScore();
        graphics.m_280056_(minecraft.f_91062_, trim(minecraft, leftRound, sideW - 16), 10, 52, config.mutedColor(), false);
        // The x expression simplifies to contentWidth - textWidth - 10, which right-aligns the
        // blue round score 10 units from the right edge.
        graphics.m_280056_(minecraft.f_91062_, trim(minecraft, rightRound, sideW - 16), contentWidth - sideW + sideW - minecraft.f_91062_.m_92895_(trim(minecraft, rightRound, sideW - 16)) - 10, 52, config.mutedColor(), false);

        // Uses the same condition as contentHeight, so the timer is never drawn outside the
        // background.
        if (state.timerVisible() && !time.isBlank()) {
            graphics.m_280137_(minecraft.f_91062_, time, contentWidth / 2, 70, timerColor(config, state.timerColor()));
        }

        pose.m_85849_();
    }

    /**
     * Positions one team panel from its configured x and y, then draws it at local 0,0 under the
     * pushed pose. The red and blue panels share all sizing settings and differ only in data,
     * colour and offset.
     */
    private static void drawConfiguredTeam(GuiGraphics graphics, Minecraft minecraft, CasterHudConfig.Snapshot config, String title, List<MatchStatePacket.PlayerView> players, int accent, int xConfig, int yConfig) {
        int width = config.panelWidth();
        float scale = Math.max(0.25F, config.scale() * guiScaleCompensation(minecraft, config));
        int x = resolveX(graphics.m_280182_(), width, scale, xConfig);
        // The vertical clamp assumes a height of 120 units, not the panel's real height, which
        // grows with the player count.
        int y = resolveY(graphics.m_280206_(), 120, scale, yConfig);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        drawTeam(graphics, minecraft, config, 0, 0, title, players, accent);
        pose.m_85849_();
    }

    /**
     * The panel height is 28 for the header plus one row per player (at least one row) plus an
     * 8-unit bottom margin. Example: 3 players at rowHeight 76 give 28 + 228 + 8 = 264. An empty
     * team still reserves one row for the "No players" text.
     */
    private static void drawTeam(GuiGraphics graphics, Minecraft minecraft, CasterHudConfig.Snapshot config, int x, int y, String title, List<MatchStatePacket.PlayerView> players, int accent) {
        int rowHeight = effectiveRowHeight(config);
        int rows = Math.max(players.size(), 1);
        int height = 28 + rows * rowHeight + 8;
        fill(graphics, x, y, config.panelWidth(), height, config.backgroundColor());
        // A 4-unit strip in the team accent colour runs the full height along the left edge.
        graphics.m_280509_(x, y, x + 4, y + height, accent);

        graphics.m_280509_(x + 4, y, x + config.panelWidth(), y + 24, 0x70202634);
        graphics.m_280056_(minecraft.f_91062_, title, x + 12, y + 8, config.textColor(), false);

        if (players.isEmpty()) {
            graphics.m_280056_(minecraft.f_91062_, "No players", x + 12, y + 38, config.mutedColor(), false);
            return;
        }

        // Rows start 30 units down, just below the 24-unit header band, and each row advances by
        // the effective row height.
        int rowY = y + 30;
        for (MatchStatePacket.PlayerView player : players) {
            drawPlayerRow(graphics, minecraft, config, x + 8, rowY, config.panelWidth() - 16, rowHeight, player, accent);
            rowY += rowHeight;
        }
    }

    /**
     * Draws one player card. HP is clamped to 0..MAX_HP. The bar colour turns red at 30% or less,
     * amber at 60% or less, and green above that. Example: hp 6 gives 0.30, so red; hp 12 gives
     * 0.60, so amber; hp 13 gives green.
     */
    private static void drawPlayerRow(GuiGraphics graphics, Minecraft minecraft, CasterHudConfig.Snapshot config, int x, int y, int width, int rowHeight, MatchStatePacket.PlayerView player, int accent) {
        int hp = Math.max(0, Math.min(player.hp(), MAX_HP));
        float ratio = hp / (float) MAX_HP;
        int hpColor = ratio <= 0.30F ? 0xFFEF4444 : ratio <= 0.60F ? 0xFFF59E0B : 0xFF22C55E;
        boolean dead = !player.alive();
        int rowColor = dead ? 0x70333A45 : 0xAA151B24;
        // With the minimum row height of 76 the card is 68 tall. The card never goes below 62, so
        // it can be taller than a row when the row height is small.
        int cardHeight = Math.max(62, rowHeight - 8);

        fill(graphics, x, y, width, cardHeight, rowColor);
        graphics.m_280509_(x, y, x + 2, y + cardHeight, dead ? 0xFF555555 : accent);

        int textX = x + 7;
        // The avatar size is cardHeight - 24, clamped to 14..18. For a 68-tall card that is 44, so
        // the size is 18.
        int avatarSize = Math.max(14, Math.min(18, cardHeight - 24));
        // Without an avatar, the name and the HP bar both start at x + 7. With one, they shift
        // right past it plus 6 units of gap.
        if (!EMPTY_UUID.equals(player.uuid())) {
            drawAvatar(graphics, minecraft, player.uuid(), x + 7, y + 7, avatarSize, dead ? 0.35F : 1.0F);
            textX = x + 7 + avatarSize + 6;
        }
        graphics.m_280056_(minecraft.f_91062_, trim(minecraft, player.name(), width - 86), textX, y + 6, dead ? config.mutedColor() : config.textColor(), false);
        // When HP is hidden, a dead player still shows "0" and a living one shows "?".
        String hpText = player.hpVisible() ? Integer.toString(hp) : (dead ? "0" : "?");
        graphics.m_280056_(minecraft.f_91062_, hpText, x + width - minecraft.f_91062_.m_92895_(hpText) - 7, y + 6, config.textColor(), false);

        int barX = textX;
        int barY = y + 22;
        // The bar spans from the text start to 7 units before the card edge, and is never narrower
        // than 24.
        int barWidth = Math.max(24, width - (barX - x) - 7);
        graphics.m_280509_(barX, barY, barX + barWidth, barY + 4, 0x663B4656);
        // The grey track is always drawn. The coloured fill is drawn only when HP is visible, with
        // width round(barWidth * ratio). Example: ratio 0.75 on a 100-wide bar fills 75.
        if (player.hpVisible()) {
            graphics.m_280509_(barX, barY, barX + Math.round(barWidth * ratio), barY + 4, hpColor);
        }

        if (!player.extras().isEmpty()) {
            // At most the first three extras are shown, joined by two spaces and trimmed to the
            // card width minus 14.
            List<String> visible = player.extras().subList(0, Math.min(3, player.extras().size()));
            String extraText = String.join("  ", visible);
            graphics.m_280056_(minecraft.f_91062_, trim(minecraft, extraText, width - 14), x + 7, y + cardHeight - 13, config.mutedColor(), false);
        }
    }

    /**
     * Walks both teams and draws one marker per teammate who passes the filters below, all into
     * one shared buffer source. Marker positions are relative to the camera.
     */
    private static void drawWorldTeammateMarkers(RenderLevelStageEvent event, Minecraft minecraft, CasterHudConfig.Snapshot config, MatchStatePacket state) {
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        // The dimension id is compared as a string with each player's reported dimension, so
        // players elsewhere are skipped.
        String dimension = minecraft.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        List<MatchStatePacket.PlayerView> players = new ArrayList<>();
        players.addAll(state.red());
        players.addAll(state.blue());

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        boolean throughWalls = config.teammateMarkersThroughWalls();
        Font.DisplayMode mode = throughWalls ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;
        float opacity = clamp(config.teammateMarkerOpacity(), 0.05F, 1.0F);
        int alpha = Math.round(255.0F * opacity);
        // The base world scale is 0.012 times the normalised configured scale. Example: configured
        // 15 is read as 1.5, giving 0.018.
        float markerScale = 0.012F * worldMarkerScale(config.teammateMarkerScale());

        for (MatchStatePacket.PlayerView player : players) {
            // Skips offline, dead, hidden and EMPTY_UUID players, the local player and players in
            // another dimension.
            if (!player.online() || !player.alive() || !player.tacticalVisible() || player.uuid().equals(EMPTY_UUID) || player.uuid().equals(minecraft.f_91074_.m_20148_()) || !dimension.equals(player.dimension())) {
                continue;
            }
            // Prefer the live entity position, fall back to the server-reported one.
            Player entity = minecraft.f_91073_.m_46003_(player.uuid());
            // A loaded entity gives its current position; otherwise the coordinates from the
            // packet are used, which can lag behind.
            double worldX = entity == null ? player.x() : entity.m_20185_();
            double worldY = entity == null ? player.y() : entity.m_20186_();
            double worldZ = entity == null ? player.z() : entity.m_20189_();
            double dx = worldX - cameraPosition.f_82479_;
            // The distance is measured to a point 1.10 above the player's feet, and it drives the
            // max-distance cut-off, the lift and the scale.
            double baseDy = worldY + 1.10D - cameraPosition.f_82480_;
            double dz = worldZ - cameraPosition.f_82481_;
            double distance = Math.sqrt(dx * dx + baseDy * baseDy + dz * dz);
            if (distance > config.teammateMarkerMaxDistance()) {
                continue;
            }
            // Close markers rise a little so they stay above the head. Example: at 3 blocks the
            // lift is (8 - 3) * 0.11 = 0.55, so the panel sits 3.37 above the feet; at 8 blocks or
            // more there is no lift.
            double closeLift = Math.max(0.0D, 8.0D - distance) * 0.11D;
            double dy = worldY + 2.82D + closeLift - cameraPosition.f_82480_;
            float localMarkerScale = markerScale * closeMarkerScale(distance);
            // Any team key other than exactly "blue" uses the red colour.
            int accent = "blue".equals(player.teamKey()) ? state.blueColor() : state.redColor();
            String name = config.teammateMarkerName() ? player.name() : "";
            String distanceText = config.teammateMarkerDistance() ? Math.round((float) distance) + "m" : "";
            // With both the name and the distance switched off, the name is restored so the panel
            // still has text.
            if (name.isBlank() && distanceText.isBlank()) {
                name = player.name();
            }
            // Each marker receives its own scale, already shrunk for near markers by
            // closeMarkerScale.
            drawWorldMarkerPanel(pose, buffer, minecraft, config, mode, throughWalls, dx, dy, dz, player.uuid(), name, distanceText, accent, alpha, localMarkerScale);
        }

        buffer.m_109911_();
    }

    /**
     * Builds a centred panel in local marker units: an accent strip, a dark background, an
     * optional avatar, the name on the left and the distance on the right. Three depth values keep
     * the layers apart: 0.030 for the background, 0.010 for the accent strip and 0.000 for the
     * avatar.
     */
    private static void drawWorldMarkerPanel(PoseStack pose, MultiBufferSource.BufferSource buffer, Minecraft minecraft, CasterHudConfig.Snapshot config, Font.DisplayMode mode, boolean throughWalls, double x, double y, double z, UUID uuid, String name, String distanceText, int accent, int alpha, float markerScale) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_252781_(minecraft.m_91290_().m_253208_());
        // The negative x and y factors mirror those axes, so the layout below can use screen-style
        // coordinates with y growing downward.
        pose.m_85841_(-markerScale, -markerScale, markerScale);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Font font = minecraft.f_91062_;
        // Text alpha never drops below 230, so names stay readable even at low marker opacity.
        int readableAlpha = Math.max(230, alpha);
        int textColor = withAlpha(config.textColor(), readableAlpha);
        // With opacity 1 (alpha 255), the background alpha is 127 through walls and 170 otherwise;
        // it never drops below 72.
        int panelAlpha = throughWalls ? Math.max(72, alpha / 2) : Math.max(72, alpha * 2 / 3);
        int avatarAlpha = throughWalls ? Math.max(180, alpha) : alpha;
        int avatarSize = config.teammateMarkerAvatar() ? 16 : 0;
        int nameW = name.isBlank() ? 0 : font.m_92895_(name);
        int distanceW = distanceText.isBlank() ? 0 : font.m_92895_(distanceText);
        // Width is 8 padding + avatar + 6 gap + name + (16 gap + distance) + 10 padding. Example:
        // avatar on, name 40 and distance 18 give 114. The panel is then at least 72 wide and
        // centred on 0: left -57, right 57, top -12, bottom 12.
        int width = 8 + avatarSize + (avatarSize > 0 ? 6 : 0) + nameW + (distanceW > 0 ? 16 + distanceW : 0) + 10;
        int height = 24;
        int left = -Math.max(72, width) / 2;
        int top = -height / 2;
        int right = left + Math.max(72, width);
        int bottom = top + height;
        int avatarLeft = left + 10;
        int avatarTop = top + 4;
        int avatarRight = avatarLeft + avatarSize;
        int avatarBottom = avatarTop + avatarSize;

        if (avatarSize > 0) {
            // Leave a hole behind the avatar so the panel does not cover it.
            drawSolidQuad(buffer, matrix, left + 4, top, avatarLeft, bottom, 0.030F, (panelAlpha << 24) | 0x060A10, throughWalls);
            drawSolidQuad(buffer, matrix, avatarRight, top, right, bottom, 0.030F, (panelAlpha << 24) | 0x060A10, throughWalls);
            drawSolidQuad(buffer, matrix, avatarLeft, top, avatarRight, avatarTop, 0.030F, (panelAlpha << 24) | 0x060A10, throughWalls);
            drawSolidQuad(buffer, matrix, avatarLeft, avatarBottom, avatarRight, bottom, 0.030F, (panelAlpha << 24) | 0x060A10, throughWalls);
        } else {
            drawSolidQuad(buffer, matrix, left + 4, top, right, bottom, 0.030F, (panelAlpha << 24) | 0x060A10, throughWalls);
        }
        // The accent strip is drawn at the text alpha, not the background alpha, so it stays
        // strong against the translucent background.
        drawSolidQuad(buffer, matrix, left, top, left + 4, bottom, 0.010F, withAlpha(accent, readableAlpha), throughWalls);

        // Text starts where the avatar would be, 10 units in from the left edge, when avatars are
        // off.
        int textX = avatarLeft;
        if (config.teammateMarkerAvatar()) {
            drawWorldAvatar(buffer, pose, minecraft, uuid, textX, avatarTop, avatarSize, 0.000F, avatarAlpha, throughWalls);
            textX += avatarSize + 6;
        }
        if (!name.isBlank()) {
            font.m_271703_(name, textX, top + 5, textColor, false, matrix, buffer, mode, 0, 0xF000F0);
        }
        if (!distanceText.isBlank()) {
            // The distance is right-aligned 7 units inside the panel's right edge.
            font.m_271703_(distanceText, right - distanceW - 7, top + 5, textColor, false, matrix, buffer, mode, 0, 0xF000F0);
        }

        pose.m_85849_();
    }

    /**
     * Convenience overload: depth 0 and not drawn through walls.
     */
    private static void drawSolidQuad(MultiBufferSource.BufferSource buffer, Matrix4f matrix, int left, int top, int right, int bottom, int argb) {
        drawSolidQuad(buffer, matrix, left, top, right, bottom, 0.0F, argb);
    }

    /**
     * Convenience overload that keeps the given depth and draws normally, not through walls.
     */
    private static void drawSolidQuad(MultiBufferSource.BufferSource buffer, Matrix4f matrix, int left, int top, int right, int bottom, float z, int argb) {
        drawSolidQuad(buffer, matrix, left, top, right, bottom, z, argb, false);
    }

    /**
     * Unpacks ARGB into byte channels. Example: 0xAA060A10 gives alpha 170, red 6, green 10, blue
     * 16. Vertices go left-bottom, right-bottom, right-top, left-top. The through-walls branch
     * uses a different render type and adds one more value per vertex.
     */
    private static void drawSolidQuad(MultiBufferSource.BufferSource buffer, Matrix4f matrix, int left, int top, int right, int bottom, float z, int argb, boolean throughWalls) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_285907_());
        int alpha = (argb >> 24) & 0xFF;
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        if (throughWalls) {
            consumer = buffer.m_6299_(RenderType.m_269508_());
            consumer.m_252986_(matrix, left, bottom, z).m_6122_(red, green, blue, alpha).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, right, bottom, z).m_6122_(red, green, blue, alpha).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, right, top, z).m_6122_(red, green, blue, alpha).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, left, top, z).m_6122_(red, green, blue, alpha).m_85969_(0xF000F0).m_5752_();
        } else {
            consumer.m_252986_(matrix, left, bottom, z).m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, right, bottom, z).m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, right, top, z).m_6122_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, left, top, z).m_6122_(red, green, blue, alpha).m_5752_();
        }
    }

    /**
     * Draws the player's skin square at 8,8 as a world-space avatar. With no connection object or
     * no player info for the uuid, it draws a flat placeholder square of the same size and alpha
     * instead.
     */
    private static void drawWorldAvatar(MultiBufferSource.BufferSource buffer, PoseStack pose, Minecraft minecraft, UUID uuid, int x, int y, int size, float z, int alpha, boolean throughWalls) {
        if (minecraft.m_91403_() == null) {
            drawSolidQuad(buffer, pose.m_85850_().m_252922_(), x, y, x + size, y + size, z, (alpha << 24) | 0x2A3442, throughWalls);
            return;
        }
        PlayerInfo info = minecraft.m_91403_().m_104949_(uuid);
        if (info == null) {
            drawSolidQuad(buffer, pose.m_85850_().m_252922_(), x, y, x + size, y + size, z, (alpha << 24) | 0x2A3442, throughWalls);
            return;
        }
        ResourceLocation skin = info.m_105337_();
        drawSkinQuad(buffer, pose, skin, x, y, size, z, 8.0F, 8.0F, alpha, throughWalls);
    }

    /**
     * Maps one 8x8 cell of a 64x64 skin onto a size x size square. Example: u = v = 8 gives
     * texture coordinates 0.125..0.25 on both axes. The through-walls branch returns after four
     * vertices. The normal branch writes extra per-vertex values, including the vector (0, 0, 1)
     * passed with the pose data.
     */
    private static void drawSkinQuad(MultiBufferSource.BufferSource buffer, PoseStack pose, ResourceLocation skin, int x, int y, int size, float z, float u, float v, int alpha, boolean throughWalls) {
        VertexConsumer consumer = buffer.m_6299_(throughWalls ? RenderType.m_110500_(skin) : RenderType.m_110473_(skin));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float u1 = u / 64.0F;
        float v1 = v / 64.0F;
        float u2 = (u + 8.0F) / 64.0F;
        float v2 = (v + 8.0F) / 64.0F;
        if (throughWalls) {
            consumer.m_252986_(matrix, x, y + size, z).m_6122_(255, 255, 255, alpha).m_7421_(u1, v2).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, x + size, y + size, z).m_6122_(255, 255, 255, alpha).m_7421_(u2, v2).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, x + size, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u2, v1).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u1, v1).m_85969_(0xF000F0).m_5752_();
            return;
        }
        consumer.m_252986_(matrix, x, y + size, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u1, v2)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(matrix, x + size, y + size, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u2, v2)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(matrix, x + size, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u2, v1)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u1, v1)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    /**
     * Example: 15 becomes 1.5; 0.2 is raised to 0.35; 50 becomes 5 and is then capped at 4.
     * Exactly 10 is not divided, so it is also capped at 4.
     */
    private static float worldMarkerScale(float configured) {
        // Values above 10 are read as tenths.
        float multiplier = configured > 10.0F ? configured / 10.0F : configured;
        return clamp(multiplier, 0.35F, 4.0F);
    }

    /**
     * Steps, not a smooth curve: under 4 blocks gives 0.72, under 8 gives 0.84, otherwise 1.
     * Combined with the lift in drawWorldTeammateMarkers, this keeps close markers smaller and
     * higher.
     */
    private static float closeMarkerScale(double distance) {
        if (distance < 4.0D) {
            return 0.72F;
        }
        if (distance < 8.0D) {
            return 0.84F;
        }
        return 1.0F;
    }

    /**
     * Unlike drawWorldAvatar, this draws nothing at all when the connection or player info is
     * missing. The caller has already moved its text, so a blank gap remains.
     */
    private static void drawAvatar(GuiGraphics graphics, Minecraft minecraft, UUID uuid, int x, int y, int size, float opacity) {
        if (minecraft.m_91403_() == null) {
            return;
        }
        PlayerInfo info = minecraft.m_91403_().m_104949_(uuid);
        if (info == null) {
            return;
        }
        ResourceLocation skin = info.m_105337_();
        RenderSystem.enableBlend();
        // Opacity is clamped to 0.05..1; dead players pass 0.35.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, clamp(opacity, 0.05F, 1.0F));
        // Face, then the hat layer on top.
        graphics.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        // The shader colour is reset to opaque white so later GUI drawing is not tinted or faded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Rows are never shorter than 76, whatever the config says.
     */
    private static int effectiveRowHeight(CasterHudConfig.Snapshot config) {
        return Math.max(76, config.rowHeight());
    }

    /**
     * Matches exact lowercase names only. Any other value, including different casing, falls back
     * to the configured text colour.
     */
    private static int timerColor(CasterHudConfig.Snapshot config, String timerColor) {
        return switch (timerColor) {
            case "red" -> 0xFFFF6B6B;
            case "gold" -> 0xFFFFC857;
            case "cyan" -> 0xFF22D3EE;
            case "yellow" -> 0xFFFFD166;
            case "gray", "muted" -> config.mutedColor();
            default -> config.textColor();
        };
    }

    /**
     * Shrinks the HUD only when the GUI scale is above 3. Example: scale 4 gives 3 / 4 = 0.75,
     * while scale 2 gives 1.5, capped at 1. Turning auto-scaling off always returns 1.
     */
    private static float guiScaleCompensation(Minecraft minecraft, CasterHudConfig.Snapshot config) {
        if (!config.autoGuiScale()) {
            return 1.0F;
        }
        double guiScale = minecraft.m_91268_().m_85449_();
        return Math.min(1.0F, 3.0F / Math.max(1.0F, (float) guiScale));
    }

    /**
     * Text that fits is returned unchanged. Longer text is cut to the width left after the "..."
     * suffix, never below 0, and then the suffix is appended. Example: maxWidth 50 with a 9-unit
     * "..." cuts the text to 41 units.
     */
    private static String trim(Minecraft minecraft, String value, int maxWidth) {
        if (minecraft.f_91062_.m_92895_(value) <= maxWidth) {
            return value;
        }
        return minecraft.f_91062_.m_92834_(value, Math.max(0, maxWidth - minecraft.f_91062_.m_92895_("..."))) + "...";
    }

    /**
     * The box is the text width plus 8 units of padding per side, centred horizontally at y 18 and
     * 24 units tall.
     */
    private static void drawHint(GuiGraphics graphics, Minecraft minecraft, String message) {
        int width = minecraft.f_91062_.m_92895_(message) + 16;
        int x = (graphics.m_280182_() - width) / 2;
        fill(graphics, x, 18, width, 24, 0xCC080D14);
        graphics.m_280614_(minecraft.f_91062_, Component.m_237113_(message), x + 8, 26, 0xFFB9C3D0, false);
    }

    /**
     * A negative offset counts from the right edge and a non-negative one from the left; the
     * result is clamped so the scaled panel stays on screen. Example: GUI 480, width 200, scale
     * 0.5 give a scaled width of 100 and maxX 380. An offset of -10 gives 370, and 500 is clamped
     * to 380.
     */
    private static int resolveX(int guiWidth, int panelWidth, float scale, int configured) {
        int maxX = Math.max(0, Math.round(guiWidth - panelWidth * scale));
        int x = configured < 0 ? Math.round(guiWidth - panelWidth * scale + configured) : configured;
        return clampInt(x, 0, maxX);
    }

    /**
     * Like resolveX, except that 0 means centred. Example: GUI 480 with a scaled width of 100
     * gives (480 - 100) / 2 = 190. So a bar pinned to the left edge needs an offset of 1 rather
     * than 0.
     */
    private static int resolveCenteredX(int guiWidth, int panelWidth, float scale, int configured) {
        int maxX = Math.max(0, Math.round(guiWidth - panelWidth * scale));
        int x;
        if (configured == 0) {
            x = Math.round((guiWidth - panelWidth * scale) / 2.0F);
        } else if (configured < 0) {
            x = Math.round(guiWidth - panelWidth * scale + configured);
        } else {
            x = configured;
        }
        return clampInt(x, 0, maxX);
    }

    /**
     * Same rule vertically: a negative offset counts up from the bottom edge, and the result is
     * clamped to 0..maxY.
     */
    private static int resolveY(int guiHeight, int height, float scale, int configured) {
        int maxY = Math.max(0, Math.round(guiHeight - height * scale));
        int y = configured < 0 ? Math.round(guiHeight - height * scale + configured) : configured;
        return clampInt(y, 0, maxY);
    }

    /**
     * Converts a width and height into the corner coordinates that graphics.m_280509_ takes.
     */
    private static void fill(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x, y, x + width, y + height, color);
    }

    /**
     * Replaces the alpha byte and keeps the colour's RGB. Alpha is clamped to 0..255 first.
     * Example: withAlpha(0x123456, 300) gives 0xFF123456.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha)) & 0xFF) << 24);
    }

    /**
     * When min exceeds max, the result is min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
