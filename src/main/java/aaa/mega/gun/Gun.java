/*
 * Aims and fires the gun in a melee battle. Each enemy's scanned positions are kept as a history.
 * On each update the gun picks a bullet power. For each enemy it replays randomly sampled past
 * scans against the current geometry, and each predicted hit becomes an angular interval of
 * weights around our position. A sweep over the sorted interval endpoints then finds the angle
 * that the most weight overlaps. The aim is planned for the next tick, and onCanFireBullet fires
 * only at that tick. The mask of enemies covered at the chosen angle feeds the next power choice.
 */
package aaa.mega.gun;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.ComposedComponent;
import aaa.bot.Log;
import aaa.bot.ScanEvent;
import aaa.mega.mech.Enemy;
import aaa.mega.mech.EnemyFactory;
import aaa.mega.mech.EnemyManager;
import aaa.mega.unit.UnitManager;
import aaa.util.$;
import aaa.util.DoubleArrayList;
import aaa.util.Factory;
import aaa.util.Pool;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.RobotStatus;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.StatusEvent;

public final class Gun extends ComposedComponent {

	private static final boolean PAINT_INTERSECT_POINT=false;
	private static final boolean PAINT_INTERSECT_PATH=false;
	private static final boolean PAINT_BULLET=false;

	/**
	 * Placeholder lastScan for enemies not yet scanned, so writes in onScannedRobot land in this
	 * shared object instead of failing on null.
	 */
	private static final MeleeGunScan DEFAULT_MELEE_SCAN=new MeleeGunScan();

	/**
	 * Enemies are created by name on demand, and each takes the next ordinal from enemyCount.
	 */
	private final EnemyManager<GunEnemy> enemies=new EnemyManager<GunEnemy>(new EnemyFactory<GunEnemy>() {
		@Override
		@NotNull
		public GunEnemy apply(@NotNull String name) {
			return new GunEnemy(name);
		}
	});

	private final Point2D botPos=new Point2D.Double();

	private final UnitManager units;

	private Bot bot;
	/**
	 * Grows across rounds: each round adds 100000, then the tick deltas. Scans from different
	 * rounds therefore never share a time, and the 30-tick gap test in aim() rejects a path that
	 * crosses a round boundary.
	 */
	private long globalTime=0;
	/**
	 * Count of GunEnemy objects ever created. It sizes the per-enemy arrays in
	 * getBestBearingOffset, and ordinals below it are bit positions in the masks.
	 */
	private int enemyCount=0;

	public Gun(UnitManager units) {
		this.units=units;
	}

	@Override
	protected void initComponent(Bot bot) {
		this.bot=bot;
		addComponent(new Component() {//FIXME separate class
			long lastTime;

			@Override
			public void onInitRound(StatusEvent e) {
				lastTime=0;
				// Example: a round ending at tick 900 leaves globalTime near 900; the next round
				// adds 100000 and resets lastTime, so its tick 5 becomes 100905.
				globalTime+=100000;
			}

			@Override
			public void onStatus(StatusEvent e) {
				globalTime+=e.getTime() - lastTime;
				lastTime=e.getTime();
				RobotStatus status=e.getStatus();
				botPos.setLocation(status.getX(),status.getY());
			}

			@Override
			public void onDeath(DeathEvent e) {
				if(bot.getOthers() > 1) {
					onMyRoundEnd();
				}
			}

			@Override
			public void onRoundEnded(RoundEndedEvent e) {
				onMyRoundEnd();
			}

			void onMyRoundEnd() {

			}
		});
		addComponent(enemies);
		addComponent(new MeleeGun());
	}

	class GunEnemy implements Enemy {
		final String name;
		final Point2D pos=new Point2D.Double();
		/**
		 * Flat triples of (time, x, y), one per recorded scan, read directly by aim() through the
		 * buffer.
		 */
		final DoubleArrayList fastList=new DoubleArrayList(30000);
		/**
		 * Scans whose triples are in fastList, in the same order; each scan's listIndex points at
		 * its own triple.
		 */
		final ArrayList<MeleeGunScan> aimScans=new ArrayList<MeleeGunScan>();

		/**
		 * Index of this enemy's weight in the sweep arrays and its bit in the masks.
		 */
		final int ordinal;
		double heading;
		double velocity;
		double energy;
		double velocityDir;
		double latVelToNearest;
		double latDirToNearest;

		@NotNull
		MeleeGunScan lastScan=DEFAULT_MELEE_SCAN;
		double distToNearest;
		double distToMeSq;

		GunEnemy(String name) {
			this.name=name;
			this.ordinal=enemyCount++;
		}

		@Override
		public void onBeforeFirstScan() {
			// These defaults give velocityDir and latDirToNearest a sign before any moving scan,
			// so flip tests in aim() have something to compare.
			energy=100;
			velocityDir=1;
			latDirToNearest=1;
			lastScan=DEFAULT_MELEE_SCAN;
		}

		@Override
		public void onScan(ScanEvent e) {
			pos.setLocation(e.getX(),e.getY());
			distToMeSq=pos.distanceSq(botPos);

			MeleeGunScan scan=new MeleeGunScan();
			scan.time=globalTime;
			scan.fastList=fastList;
			scan.x=e.getX();
			scan.y=e.getY();
			scan.sourceX=bot.getX();
			scan.sourceY=bot.getY();
			scan.heading=e.getHeading();
			scan.velocity=e.getVelocity();

			// Scans reporting zero energy stay out of the replay history, though they still become
			// lastScan.
			if(e.getEnergy() != 0) {
				scan.listIndex=fastList.getSize();
				fastList.add(globalTime).add(e.getX()).add(e.getY());
				aimScans.add(scan);
			}

			heading=e.getHeading();
			velocity=e.getVelocity();
			energy=e.getEnergy();
			// A stopped scan keeps the previous direction here, while scan.velocityDir stays 0. A
			// product with 0 is never negative, so replaying that scan never flips.
			if(e.getVelocity() != 0) {
				double dir=Math.signum(e.getVelocity());
				scan.velocityDir=dir;
				velocityDir=dir;
			}
			lastScan=scan;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static class MeleeGunScan {
		long time;
		int listIndex;
		DoubleArrayList fastList;
		double x;
		double y;
		double sourceX;
		double sourceY;
		double heading;
		double velocity;
		double velocityDir;
		double latDirToNearest;
		double distToNearest;
	}

	class MeleeGun implements Component {
		/**
		 * Preallocated objects that are reset wholesale with clear() rather than freed one by one.
		 */
		final Pool<Point2D> debugPoints=new Pool<Point2D>(1024, new Factory<Point2D>() {
			@Override
			@NotNull
			public Point2D get() {
				return new Point2D.Double();
			}
		});
		final Pool<Point2D> debugPaths=new Pool<Point2D>(1024, new Factory<Point2D>() {
			@Override
			@NotNull
			public Point2D get() {
				return new Point2D.Double();
			}
		});

		/**
		 * Cleared on every aim pass. The indices list holds references into it, so both must be
		 * cleared together, as doAim does.
		 */
		final Pool<Indice> indicePool=new Pool<Indice>(500, new Factory<Indice>() {
			@Override
			@NotNull
			public Indice get() {
				return new Indice();
			}
		});
		/**
		 * Aim data per fired bullet. Entries leave the map on a hit, a miss or a bullet collision,
		 * and go back to the pool.
		 */
		final Map<Bullet,BulletInfo> bullets=new HashMap<>();
		final Pool<BulletInfo> bulletInfoPool=new Pool<BulletInfo>(500, new Factory<BulletInfo>() {
			@Override
			@NotNull
			public BulletInfo get() {
				return new BulletInfo();
			}
		});
		final Point2D lastAimPos=new Point2D.Double();
		final Point2D lastAimSource=new Point2D.Double();
		final Rectangle2D field=new Rectangle2D.Double();
		/**
		 * Field shrunk by 18 on every side, the area a robot's center can occupy. Predicted
		 * positions outside it are discarded.
		 */
		final Rectangle2D posField=new Rectangle2D.Double();
		/**
		 * One-element array used as an out parameter. It holds one bit per enemy ordinal for the
		 * enemies covered at the last chosen angle.
		 */
		final long[] lastMask=new long[1];
		long planedFireTime;
		double planedFirePower;
		double lastAimDist;

		@Override
		public void onInitBattle(Bot bot) {
			field.setRect(0, 0, bot.getBattleFieldWidth(), bot.getBattleFieldHeight());
			posField.setRect(field.getX() + 18, field.getY() + 18, field.getWidth() - 36, field.getHeight() - 36);
		}

		@Override
		public void onInitRound(StatusEvent e) {
			// Far in the past, so no leftover plan matches the new round's time.
			planedFireTime=-1000L;
			bulletInfoPool.clear();
			bullets.clear();
			lastMask[0]=0;
		}

		@Override
		public void onStatus(StatusEvent e) {
			for(GunEnemy enemy: enemies.alive()) {
				enemy.distToMeSq=enemy.pos.distanceSq(botPos);
			}
		}

		@Override
		public void onCanFireBullet() {
			// Fires only on the tick the aim was planned for (doAim's globalTime + 1), and only
			// once the turret has finished turning and the gun is cool.
			if(planedFireTime == globalTime && bot.getGunTurnRemaining() == 0 && bot.getGunHeat() == 0) {
				Bullet bullet=bot.setFire(planedFirePower);
				if(bullet != null) {
					bullets.put(bullet,bulletInfoPool.push().set(lastAimPos,lastAimSource,lastAimDist));
				}
			}
		}

		@Override
		public void onPaint(Graphics2D g) {
		}

		@Override
		public void onScannedRobot(ScanEvent e) {
			for(GunEnemy enemy: enemies.alive()) {
				// The search starts from our own distance, so we count as the nearest robot unless
				// another enemy is closer to this one.
				double nearestDistSq=enemy.distToMeSq;
				GunEnemy nearest=null;
				for(GunEnemy another: enemies.alive()) {
					if(another != enemy) {
						double distSq=enemy.pos.distanceSq(another.pos);
						if(distSq < nearestDistSq) {
							nearestDistSq=distSq;
							nearest=another;
						}
					}
				}

				Point2D nearestPos;
				if(nearest == null) {
					nearestPos=botPos;
				}
				else {
					nearestPos=nearest.pos;
				}
				enemy.distToNearest=Math.sqrt(nearestDistSq);
				// The value is also written into the latest recorded scan, so later replays of
				// that scan carry its context.
				enemy.lastScan.distToNearest=enemy.distToNearest;
				// Lateral speed relative to the nearest robot. Example: if the enemy is due north
				// of it (bearing 0) and heading east (pi/2), sin is 1 and the full velocity is
				// lateral.
				enemy.latVelToNearest=Math.sin(enemy.heading - $.absoluteBearing(nearestPos,enemy.pos)) * enemy.velocity;
				// At zero lateral speed the previous sign is kept.
				if(enemy.latVelToNearest != 0) {
					enemy.latDirToNearest=Math.signum(enemy.latVelToNearest);
				}
				enemy.lastScan.latDirToNearest=enemy.latDirToNearest;
			}
		}

		@Override
		public void onBulletMissed(BulletMissedEvent e) {
			BulletInfo info=bullets.remove(e.getBullet());
			if(info != null) {
				bulletInfoPool.release(info);
			}
		}

		@Override
		public void onBulletHit(BulletHitEvent e) {
			BulletInfo info=bullets.remove(e.getBullet());
			if(info != null) {
				bulletInfoPool.release(info);
			}
		}

		@Override
		public void onBulletHitBullet(BulletHitBulletEvent e) {
			BulletInfo info=bullets.remove(e.getBullet());
			if(info != null) {
				bulletInfoPool.release(info);
			}
		}

		//--- Aim --- --- --- --- --- --- --- --- --- //

		@Override
		public void onUpdated(CustomEvent e) {
			final boolean paintPath=PAINT_INTERSECT_POINT || PAINT_INTERSECT_PATH;

			debugPaths.clear();
			debugPoints.clear();

			// Offsets are measured from the bearing to the closest enemy. Normalized angles then
			// cut at plus or minus pi on the side away from it, keeping its intervals from being
			// split.
			double nearestDistSq=Double.POSITIVE_INFINITY;
			GunEnemy nearest=null;
			for(GunEnemy enemy: enemies.alive()) {
				double dist=enemy.pos.distanceSq(botPos);
				if(dist < nearestDistSq) {
					nearestDistSq=dist;
					nearest=enemy;
				}
			}

			double referenceHeading;
			if(nearest != null) {
				referenceHeading=$.absoluteBearing(botPos,nearest.pos);
			}
			else {
				referenceHeading=bot.getGunHeading();
			}

			doAim(referenceHeading,paintPath);
		}

		private void doAim(double referenceHeading,boolean paintPath) {
			// The aim computed now is for a shot on the next tick.
			long fireTime=globalTime + 1;
			double aimPower=Double.NaN;
			double aimAngle=Double.NaN;

			// The power is based on the enemies that were hittable at the previous aim.
			double power=selectPower(lastMask[0]);

			if(power == 0) {
				turnGun(referenceHeading,0);
				return;
			}

			// Up to three passes. Each pass simulates with the current power, finds the best angle
			// and its mask, then reselects the power from that mask. It stops once the power
			// changes by less than 0.1. Example: 3.0 gives a mask whose power is 2.95, so the aim
			// found with 3.0 is kept.
			int i=0;
			List<Indice> indices=new ArrayList<Indice>();//TODO size hint
			while(true) {
				indices.clear();
				indicePool.clear();
				simulateEnemyMoves(power,referenceHeading,indices,paintPath);
				if(indices.size() > 0) {
					double offset=getBestBearingOffset(indices,lastAimPos,lastMask);
					if(Double.isNaN(offset)) {
						break;
					}
					else {
						aimAngle=offset;
						aimPower=power;
						double newPower=selectPower(lastMask[0]);
						if(newPower == 0 || Math.abs(newPower - power) < 0.1) {
							break;
						}
						else {
							power=newPower;
						}
					}
				}
				else {
					break;
				}
				if(++i >= 3) {
					break;
				}
			}
			// With no usable angle, the gun just tracks the reference bearing and no shot is
			// planned.
			if(Double.isNaN(aimAngle) || Double.isNaN(aimPower)) {
				turnGun(referenceHeading,0);
			}
			else {
				planedFireTime=fireTime;
				planedFirePower=aimPower;
				turnGun(referenceHeading,aimAngle);
			}
		}

		private void turnGun(double referenceHeading,double aimAngle) {
			// The target absolute heading is reference plus offset, and the turn is normalized so
			// the turret takes the shorter way.
			bot.setTurnGun($.normalRelativeAngle(aimAngle + referenceHeading - bot.getGunHeading()));
		}

		private void simulateEnemyMoves(double power,double referenceHeading,List<Indice> indices,boolean paintPath) {
			for(GunEnemy enemy: enemies.alive()) {
				if(enemy.aimScans.size() == 0) continue;//TODO consider pre-scan

				// The sample count grows with the square root of the history, capped at 50.
				// Example: 400 scans give 20 random picks and 3000 give 50. Picks are made with
				// replacement.
				int k=Math.min(50,(int)Math.ceil(Math.sqrt(enemy.aimScans.size())));
				for(int i=0; i < k; i++) {
					// An enemy at zero energy is aimed at head-on, so it gets k identical
					// intervals.
					if(enemy.energy != 0) {
						int index=(int)(enemy.aimScans.size() * Math.random());
						MeleeGunScan bestScan=enemy.aimScans.get(index);
						aim(power,referenceHeading,indices,enemy,bestScan,paintPath);
					}
					else {
						aimHeadOn(referenceHeading,indices,enemy);
					}
				}
			}
		}

		private double selectPower(long mask) {
			// These are enemies whose bit is set in the mask. If there are none, every alive enemy
			// is used.
			List<GunEnemy> hitable=new ArrayList<GunEnemy>();
			for(GunEnemy enemy: enemies.alive()) {
				if(bitget(mask,enemy.ordinal)) {
					hitable.add(enemy);
				}
			}

			double minStrongerPower=Rules.MAX_BULLET_POWER;
			double myEnergy=bot.getEnergy();
			// The threshold is clamped between 1.2 and 1.5 times our energy, with our energy plus
			// 10 used in between. Example: energy 100 gives 120, energy 50 gives 60, and energy 10
			// gives 15.
			double threshold=Math.min(Math.max(myEnergy + 10,myEnergy * 1.2),myEnergy * 1.5);
			for(GunEnemy enemy: enemies.alive()) {
				if(enemy.energy > threshold) {
					minStrongerPower=Math.min(minStrongerPower,units.unit(enemy.name).lastPower());
				}
			}
			return selectBestPower(
					bot.getEnergy(),
					bot.getOthers(),
					hitable.size() > 0 ? hitable : enemies.alive()
					,minStrongerPower
			);
		}

		void aimHeadOn(double referenceBearing,List<Indice> indices,GunEnemy enemy) {
			double dist=Math.sqrt($.distanceSq(enemy.pos,botPos));
			double botWidth=18;
			// Angle to half a robot's width (18) at this distance. The interval spans the current
			// bearing by this much on each side.
			double botWidthAngle=botWidth / dist;
			double absoluteBearing=$.absoluteBearing(botPos,enemy.pos);

			double distanceWeight=$.atan(250 / dist / 2.0 - 1) + 20 * Math.PI;
			double totalWeight=1;
			double weight=distanceWeight / totalWeight;

			// The opening endpoint carries +weight and the closing one -weight, so the sweep's
			// running sum counts overlapping intervals.
			indices.add(indicePool.push()
					.setIndice($.normalRelativeAngle(absoluteBearing - botWidthAngle - referenceBearing),weight,absoluteBearing,dist,
							enemy.ordinal)
			);
			indices.add(indicePool.push()
					.setIndice($.normalRelativeAngle(absoluteBearing + botWidthAngle - referenceBearing),-weight,absoluteBearing,dist,
							enemy.ordinal)
			);
		}

		void aim(double power,double referenceHeading,List<Indice> indices,GunEnemy enemy,MeleeGunScan bestScan,
				boolean paintPath) {
			// The current shooter-to-enemy geometry is laid onto the sampled scan. It is rotated
			// by pi when the movement direction differs, and mirrored when the lateral direction
			// differs.
			boolean velocityFlip=bestScan.velocityDir * enemy.velocityDir < 0;
			boolean latVelFlip=bestScan.latDirToNearest * enemy.latDirToNearest < 0;

			double startDist=enemy.pos.distance(botPos);// TODO ??? sqrt

			double reverseAngleNow=$.absoluteBearing(enemy.pos,botPos);
			double theta=reverseAngleNow - enemy.heading;
			double reverseAngle=
					bestScan.heading
							+ (velocityFlip ? Math.PI : 0) + (latVelFlip ? -theta : theta);
			double reverseAngleRelative=$.normalRelativeAngle(reverseAngle);
			// A virtual shooter stands at today's distance from the recorded position, at the same
			// angle to the recorded heading that we hold to the enemy's heading now.
			double observeX=bestScan.x + $.sinInBound(reverseAngleRelative) * startDist;
			double observeY=bestScan.y + $.cosInBound(reverseAngleRelative) * startDist;

			int listIndex=bestScan.listIndex;
			double[] fastList=bestScan.fastList.getBuffer();
			double bulletSpeed=Rules.getBulletSpeed(power);
			double startTime=bestScan.time;
			int maxIndex=bestScan.fastList.getSize();

			double t;
			double x;
			double y;

			// walk the recorded path until a bullet fired at the scan time would have reached it
			do {
				t=fastList[listIndex];
				x=fastList[listIndex + 1];
				y=fastList[listIndex + 2];

				// The distance a bullet fired at the scan time would have covered by this record.
				// The loop stops at the first record inside that circle.
				double radius=(t - startTime) * bulletSpeed;
				if(!($.distanceSq(x,y,observeX,observeY) > $.sq(radius))) {
					break;
				}
				listIndex+=3;
			}
			while(listIndex < maxIndex);
			// An index below 3 means the scan's own point was already inside, which happens only
			// at zero distance. Reaching maxIndex means the history ended before the bullet
			// arrived.
			if(listIndex < 3) return;
			if(listIndex >= maxIndex) return;
			listIndex-=3;

			// Consecutive records 30 or more ticks apart come from gaps in scanning or from a
			// round change, so the path is not trusted.
			if(t - fastList[listIndex] >= 30) return;

			// This is the angle of the reached point relative to the virtual shooter's line to the
			// scanned enemy, which is reverseAngle - pi.
			double observeBearingOffset=$.absoluteBearing(observeX,observeY,x,y) - (reverseAngle - Math.PI);

			// The offset is rotated back into the present: reverseAngleNow + pi is our bearing to
			// the enemy now.
			double absoluteAngle=reverseAngleNow + Math.PI + (latVelFlip ? -observeBearingOffset : observeBearingOffset);

			double dist=Math.sqrt($.distanceSq(x,y,observeX,observeY));

			double absoluteAngleRelative=$.normalRelativeAngle(absoluteAngle);

			double destX=botPos.getX() + $.sinInBound(absoluteAngleRelative) * dist;
			double destY=botPos.getY() + $.cosInBound(absoluteAngleRelative) * dist;

			if(!$.nonStrictContains(posField,destX,destY)) return;

			double bearingOffset=absoluteAngle - referenceHeading;
			double botWidth=18;
			double botWidthAngle=botWidth / dist;

			double distanceWeight=$.atan(250 / dist / 2.0 - 1) + 20 * Math.PI;
			double totalWeight=1;
			double weight=distanceWeight / totalWeight;

			indices.add(indicePool.push()
					.setIndice($.normalRelativeAngle(bearingOffset - botWidthAngle),weight,absoluteAngle,dist,
							enemy.ordinal)
			);
			indices.add(indicePool.push()
					.setIndice($.normalRelativeAngle(bearingOffset + botWidthAngle),-weight,absoluteAngle,dist,
							enemy.ordinal)
			);
			if(bot.isPainting()) {
				debugPoints.push().setLocation(destX,destY);
			}
		}

		void debugXY(double reverseAngleNow,double reverseAngle,double observeX,double observeY,double x,double y,
				Pool<Point2D> debugPoints,boolean latVelFlip) {
			double bearingOffset=$.absoluteBearing(observeX,observeY,x,y) - (reverseAngle - Math.PI);
			double absoluteAngle=reverseAngleNow + Math.PI + (latVelFlip ? -bearingOffset : bearingOffset);
			double dist=Math.sqrt($.distanceSq(observeX,observeY,x,y));
			debugPoints.push().setLocation(
					botPos.getX() + dist * Math.sin(absoluteAngle),
					botPos.getY() + dist * Math.cos(absoluteAngle)
			);
		}

		/**
		 * Sweeps the sorted endpoints. A first pass finds each enemy's lowest running sum, which
		 * is negative when an interval wrapped past plus or minus pi and closes before it opens.
		 * Starting each enemy at minus that minimum keeps its own coverage from going negative, so
		 * the per-enemy mask stays right.
		 */
		double getBestBearingOffset(List<Indice> indices,Point2D /*out*/lastAimPos,
				long[] /*out*/bestMask) {
			Collections.sort(indices);

			Indice indiceA=null;
			Indice indiceB=null;

			int enemyCount=Gun.this.enemyCount;
			double[] heights=new double[enemyCount];
			double[] minHeights=new double[enemyCount];
			long mask=0;
			long topMask=0;
			for(Indice indice: indices) {
				int ordinal=indice.ordinal;
				double newHeight=heights[ordinal] + indice.weight;
				heights[ordinal]=newHeight;
				if(newHeight < minHeights[ordinal]) {
					minHeights[ordinal]=newHeight;
				}
			}
			for(int i=0; i < enemyCount; i++) {
				heights[i]=-minHeights[i];
			}

			double maxHeight=0;
			double height=0;
			for(Indice indice: indices) {
				// This is a closing edge while standing at the maximum. It fixes the far end of
				// the best span and snapshots the mask of enemies covered there.
				if(indice.weight < 0 && height == maxHeight) {
					topMask=mask;
					indiceB=indice;
				}
				height+=indice.weight;

				int ordinal=indice.ordinal;
				double soloHeight=heights[ordinal] + indice.weight;
				heights[ordinal]=soloHeight;
				if(soloHeight > 1e-8) {
					mask=bitset(mask,ordinal);
				}
				else {
					mask=bitunset(mask,ordinal);
				}

				// Ties replace the previous peak, so a later span of equal height wins.
				if(height >= maxHeight) {
					indiceA=indice;
					maxHeight=height;
				}
				else {
					// Allows rounding error in the summed weights when no peak has been recorded
					// yet.
					if(indiceA == null && height - maxHeight > -1e-8) {
						indiceA=indice;
					}
				}
			}
			bestMask[0]=topMask;
			return calcOffset(lastAimPos,indiceA,indiceB);
		}

		/**
		 * The same sweep without per-enemy heights or a mask.
		 */
		double getBestBearingOffsetLegacy(List<Indice> indices,Point2D /*out*/lastAimPos) {
			Collections.sort(indices);

			Indice indiceA=null;
			Indice indiceB=null;

			double maxHeight=0;
			double height=0;
			for(Indice indice: indices) {
				if(indice.weight < 0 && height == maxHeight) {
					indiceB=indice;
				}
				height+=indice.weight;
				if(height >= maxHeight) {
					indiceA=indice;
					maxHeight=height;
				}
				else {
					if(indiceA == null && height - maxHeight > -1e-8) {
						indiceA=indice;
					}
				}
			}
			return calcOffset(lastAimPos,indiceA,indiceB);
		}

		double calcOffset(Point2D /*out*/lastAimPos,Indice indiceA,Indice indiceB) {
			double offset;
			if(indiceA != null && indiceB != null) {
				// Midpoint along the shorter arc. Example: A at 3.0 and B at -3.0 differ by -6.0,
				// which normalizes to about 0.283, giving an offset of about 3.14.
				offset=indiceA.angle + $.normalRelativeAngle(indiceB.angle - indiceA.angle) / 2;

				double dist=(indiceA.dist + indiceB.dist) / 2;
				// The aim point is the mean distance projected from our position at the midpoint
				// absolute angle. It is kept for BulletInfo.
				$.assignProject(
						lastAimPos,botPos,
						indiceA.absoluteAngle + $.normalRelativeAngle(indiceB.absoluteAngle - indiceA.absoluteAngle) / 2,
						dist
				);
				lastAimDist=dist;
				lastAimSource.setLocation(botPos);
			}
			else {
				offset=Double.NaN;
				Log.debug.printf("WARNING: indice = null");
			}
			return offset;
		}

		/**
		 * Passes the nearest distance and the highest energy among the hittable enemies to
		 * PowerSelector.
		 */
		double selectBestPower(double botEnergy,int others,Iterable<GunEnemy> hitable,double minStrongerPower) {
			double minDist=getMinDist(hitable);
			double maxEnergy=getMaxEnergy(hitable);
			return PowerSelector.bestPower(botEnergy,others,minStrongerPower,minDist,maxEnergy);
		}

		private double getMinDist(Iterable<GunEnemy> hitable) {
			double minDistSq=Double.POSITIVE_INFINITY;
			for(GunEnemy enemy: hitable) {
				minDistSq=Math.min(minDistSq,enemy.distToMeSq);
			}
			// An empty group gives infinity here, and getMaxEnergy returns 0.
			return Math.sqrt(minDistSq);
		}

		private double getMaxEnergy(Iterable<GunEnemy> hitable) {
			double maxEnergy=0;
			for(GunEnemy enemy: hitable) {
				if(enemy.energy > maxEnergy) {
					maxEnergy=enemy.energy;
				}
			}
			return maxEnergy;
		}

		/**
		 * Copies the aim values, so the pooled object does not share the live points that later
		 * aims overwrite.
		 */
		class BulletInfo {
			final Point2D lastAimPos=new Point2D.Double();
			final Point2D lastAimSource=new Point2D.Double();
			double lastAimDist;

			BulletInfo set(Point2D lastAimPos,Point2D lastAimSource,double lastAimDist) {
				this.lastAimPos.setLocation(lastAimPos);
				this.lastAimSource.setLocation(lastAimSource);
				this.lastAimDist=lastAimDist;
				return this;
			}
		}
	}

	/**
	 * An ordinal is a bit index in a long. The 1L keeps the shift 64-bit.
	 */
	private static boolean bitget(long mask,int ordinal) {
		return (mask & (1L << ordinal)) != 0;
	}

	private static long bitset(long mask,int ordinal) {
		return mask | (1L << ordinal);
	}

	private static long bitunset(long mask,int ordinal) {
		return mask & ~(1L << ordinal);
	}

	/**
	 * One endpoint of an angular interval. A positive weight opens the interval and a negative one
	 * closes it. Angle is relative to the reference heading and absoluteAngle is the bearing from
	 * us.
	 */
	static final class Indice implements Comparable<Indice> {
		double angle;
		double weight;
		double absoluteAngle;
		double dist;
		int ordinal;

		Indice setIndice(double angle,double weight,double absoluteAngle,double dist,int ordinal) {
			this.angle=angle;
			this.weight=weight;

			this.absoluteAngle=absoluteAngle;
			this.dist=dist;
			this.ordinal=ordinal;
			return this;
		}

		@Override
		public int compareTo(@NotNull Indice o) {
			// Orders by angle only. Collections.sort is stable, so endpoints at equal angles keep
			// their insertion order.
			return Double.compare(angle,o.angle);
		}

		@Override
		public String toString() {
			return String.format("%g",angle);
		}
	}

}
