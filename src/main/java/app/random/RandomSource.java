package app.random;

import java.util.Random;

/**
 * 랜덤값을 만드는 래퍼클래스<br>
 */
public abstract class RandomSource extends RandomBase {

	/** Random클래스에서 정수 타입 난수를 발생하는 메소드를 호출하여 결과를 반환한다. */
	@Override
	public int nextInt2() {
		return this.getRandom().nextInt();
	}

	/**
	 * Random클래스에서 0~밑수 범위의 정수 타입 난수를 발생하는 메소드를 호출하여 결과를 반환한다.<br>
	 * @param bound 밑수
	 * @return	0~밑수미만의 정수값
	 */
	@Override
	public int nextIntBelow(int bound) {
		return this.getRandom().nextInt(bound);
	}
	
	/**
	 * Subclasses supply the generator, and both methods above delegate to it, so seeding and
	 * sharing are decided there.
	 */
	public abstract Random getRandom();
}
